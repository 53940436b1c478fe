/*
 * A factory makes default params for a template type. It then turns a node id, language, those
 * params and data layouts into DevCreationTemplateData that generates the devs.
 */
package z9.db.importexport.demodata

import z9.om.api.DevCreationTemplateParams
import z9.om.api.DevCreationTemplateType
import z9.om.cred.datalayout.DataLayout

interface DevCreationTemplateDataFactory {
    fun createDevCreationTemplateParams(type: DevCreationTemplateType): DevCreationTemplateParams

    fun createTemplateData(
        nodeId: Long?,
        language: String,
        devCreationTemplateParams: DevCreationTemplateParams,
        dataLayouts: List<DataLayout>
    ): DevCreationTemplateData
}
