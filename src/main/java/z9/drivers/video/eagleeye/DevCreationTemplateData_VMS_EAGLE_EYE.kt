/*
 * Builds a single VMS device for this video integration under a node or I/O controller parent. The
 * nested Factory prepares template params with OAuth authentication. When the params already name
 * a physical parent, it checks that parent's type before constructing the template data.
 * generateData then checks the parent passed to it again, fills the VMS from the params and fixed
 * values, links it to the parent and node, and returns it as the only device in the result.
 */
package z9.drivers.video.eagleeye

import org.hibernate.Session
import z9.db.DbFacade
import z9.db.UniqueNameHelper
import z9.db.importexport.demodata.DevCreationTemplateData
import z9.db.importexport.demodata.DevCreationTemplateDataFactory
import z9.db.importexport.demodata.DevCreationTemplateDataResult
import z9.obfuscation.Obfuscate
import z9.om.Account
import z9.om.Node
import z9.om.api.DevCreationTemplateParams
import z9.om.api.DevCreationTemplateType
import z9.om.cred.datalayout.DataLayout
import z9.om.dev.Dev
import z9.om.dev.DevAuthenticationType
import z9.om.dev.DevType
import z9.om.dev.types.VMS
import z9.om.evt.EvtDevRef

@Obfuscate
class DevCreationTemplateData_VMS_EAGLE_EYE(
    nodeId: Long?,
    devCreationTemplateParams: DevCreationTemplateParams,
    parentRef: EvtDevRef?
) : DevCreationTemplateData(nodeId, null, devCreationTemplateParams) {

    override fun generateData(
        session: Session,
        node: Node,
        parentDev: Dev?,
        account: Account?
    ): DevCreationTemplateDataResult {
        // The factory accepts a missing parent, but generation here fails with
        // IllegalArgumentException when no parent is given.
        require(parentDev != null) { "Missing parentDev" }
        require(
            parentDev.devType == DevType.NODE_DEV ||
            parentDev.devType == DevType.IO_CONTROLLER
        ) { "Parent must be NODE_DEV or IO_CONTROLLER" }

        val devs = ArrayList<Dev>()

        val vms = VMS()
        vms.devConfig.devCreationTemplateType = this.devCreationTemplateParams.type
        vms.name = "Eagle Eye Networks Video"
        vms.isAutoSetName = false
        // This runs after the type and name are set and before enabled and devMod, so those two
        // later assignments override anything applyTo sets.
        this.devCreationTemplateParams.applyTo(vms, session)
        vms.enabled = true
        vms.devMod = this.devCreationTemplateParams.type.devMod
        vms.physicalParent = parentDev
        // This links both directions of the parent-child relation, so the new device also appears
        // in the parent's child collection.
        parentDev.physicalChildren.add(vms)
        DbFacade.setDevPlatformAuto(vms)
        vms.node = node
        vms.account = account
        // This is called last, once the name, node and account are all set on the device.
        UniqueNameHelper.ensureNameUnique_Dev(vms, session)
        devs.add(vms)

        return DevCreationTemplateDataResult(devs)
    }

    class Factory : DevCreationTemplateDataFactory {

        override fun createDevCreationTemplateParams(type: DevCreationTemplateType): DevCreationTemplateParams {
            val params = DevCreationTemplateParams(type)
            params.authenticationType = DevAuthenticationType.OAUTH
            return params
        }

        override fun createTemplateData(
            nodeId: Long?,
            language: String,
            devCreationTemplateParams: DevCreationTemplateParams,
            dataLayouts: List<DataLayout>
        ): DevCreationTemplateData {
            val parent = devCreationTemplateParams.physicalParent
            if (parent != null) {
                require(
                    parent.devType == DevType.NODE_DEV ||
                    parent.devType == DevType.IO_CONTROLLER
                ) { "Parent must be NODE_DEV or IO_CONTROLLER" }
            }
            return DevCreationTemplateData_VMS_EAGLE_EYE(nodeId, devCreationTemplateParams, parent)
        }
    }
}
