/*
 * Carries a template type, an optional authentication type and an optional parent reference.
 * applyTo copies only the authentication type into the dev's config and does not use the session
 * or physicalParent.
 */
package z9.om.api

import org.hibernate.Session
import z9.om.dev.Dev
import z9.om.dev.DevAuthenticationType
import z9.om.evt.EvtDevRef

class DevCreationTemplateParams(val type: DevCreationTemplateType) {
    var authenticationType: DevAuthenticationType? = null
    var physicalParent: EvtDevRef? = null

    /** Carries the params into the new dev. */
    fun applyTo(dev: Dev, session: Session) {
        dev.devConfig.authenticationType = authenticationType
    }
}
