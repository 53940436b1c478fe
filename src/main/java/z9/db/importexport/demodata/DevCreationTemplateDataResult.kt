/*
 * Wraps the list of devs that a template's generateData created.
 */
package z9.db.importexport.demodata

import z9.om.dev.Dev

class DevCreationTemplateDataResult(val devs: List<Dev>)
