/*
 * Embedded in each Dev: the template type it was created from and its authentication type.
 */
package z9.om.dev

import javax.persistence.Embeddable
import z9.om.api.DevCreationTemplateType

@Embeddable
class DevConfig {
    var devCreationTemplateType: DevCreationTemplateType? = null
    var authenticationType: DevAuthenticationType? = null
}
