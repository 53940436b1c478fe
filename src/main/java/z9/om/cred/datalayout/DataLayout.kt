/*
 * An empty class, handed in lists to the template data factory.
 */
package z9.om.cred.datalayout

class DataLayout
