/*
 * A JPA entity storing raw key bytes, empty by default, under a keyIdentifier that
 * EncryptionKeyRef names.
 */
package z9.om.cred.encryptionkeys

import javax.persistence.Entity
import javax.persistence.GeneratedValue
import javax.persistence.Id

@Entity
class EncryptionKey {
    @Id @GeneratedValue
    var id: Long? = null
    var keyIdentifier: String? = null
    var bytes: ByteArray = ByteArray(0)
}
