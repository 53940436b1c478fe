/*
 * Base class for template data, with a node id, language and params fixed at construction. Its
 * generateData creates devs under a node, an optional parent dev and an account.
 */
package z9.db.importexport.demodata

import org.hibernate.Session
import z9.om.Account
import z9.om.Node
import z9.om.api.DevCreationTemplateParams
import z9.om.dev.Dev

abstract class DevCreationTemplateData(
    val nodeId: Long?,
    val language: String?,
    val devCreationTemplateParams: DevCreationTemplateParams
) {
    abstract fun generateData(session: Session, node: Node, parentDev: Dev?, account: Account?): DevCreationTemplateDataResult
}
