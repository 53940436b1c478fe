/*
 * A Dev entity subclass that sets devType to VMS on construction and embeds a VmsConfig.
 */
package z9.om.dev.types

import javax.persistence.Embedded
import javax.persistence.Entity
import z9.om.dev.Dev
import z9.om.dev.DevType

@Entity
class VMS : Dev() {
    @Embedded
    var vmsConfig: VmsConfig = VmsConfig()

    init {
        devType = DevType.VMS
    }
}
