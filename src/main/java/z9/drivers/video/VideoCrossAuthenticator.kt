package z9.drivers.video

import org.hibernate.Session
import z9.om.dev.types.VMS

/**
 * Built by reflection from VideoCapabilities.crossAuthenticatorClassName, so implementations need
 * a no-arg constructor.
 */
interface VideoCrossAuthenticator {
    /** Returns the credential that lets a caller use the VMS's own API. */
    @Throws(Exception::class)
    fun crossAuthenticate(vms: VMS, method: String, session: Session): String
}
