/*
 * Returns the cached access token for a VMS by following its config's encryption key reference to
 * the stored EncryptionKey row and decoding that key's bytes. Each missing link (the reference,
 * its identifier or the row) raises VideoCrossAuthenticationException with its own message.
 */
package z9.drivers.video.eagleeye

import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger
import org.hibernate.Session
import org.hibernate.criterion.Restrictions
import z9.config.video.EagleEyeDriverConfig
import z9.drivers.video.VideoCrossAuthenticationException
import z9.drivers.video.VideoCrossAuthenticator
import z9.obfuscation.NoObfuscate
import z9.obfuscation.NoObfuscateReason
import z9.om.cred.encryptionkeys.EncryptionKey
import z9.om.dev.types.VMS

@NoObfuscate(reason = NoObfuscateReason.EXTERNAL)
class EagleEyeCrossAuthenticator : VideoCrossAuthenticator {

    companion object {
        private val logger: Logger = LogManager.getLogger(EagleEyeCrossAuthenticator::class.java)

        // Volatile so that a config set on one thread is visible to others.
        @JvmStatic
        @Volatile
        var driverConfig: EagleEyeDriverConfig? = null
    }

    @Throws(VideoCrossAuthenticationException::class, Exception::class)
    override fun crossAuthenticate(vms: VMS, method: String, session: Session): String {
        // The method argument appears only in this trace message; the returned token does not
        // depend on it.
        if (logger.isTraceEnabled) {
            logger.trace("crossAuthenticate: method=$method")
        }
        val encryptionKeyRef = vms.vmsConfig.encryptionKeyRef
            ?: throw VideoCrossAuthenticationException("No cached access token -- EEN driver may not have connected yet")
        val keyIdentifier = encryptionKeyRef.keyIdentifier
            ?: throw VideoCrossAuthenticationException("EncryptionKeyRef has no keyIdentifier")
        val criteria = session.createCriteria(EncryptionKey::class.java)
        criteria.add(Restrictions.eq("keyIdentifier", keyIdentifier))
        // uniqueResult returns null when no row matches, and the safe cast turns that into the
        // exception below; if more than one row has the same keyIdentifier, Hibernate throws
        // instead.
        val key = criteria.uniqueResult() as? EncryptionKey
            ?: throw VideoCrossAuthenticationException("EncryptionKey not found for keyIdentifier=$keyIdentifier")
        // The cached access token is stored as the key's ASCII bytes.
        return String(key.bytes, Charsets.US_ASCII)
    }
}
