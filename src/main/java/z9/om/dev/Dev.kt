/*
 * Persists a device with its type, model, platform and embedded config, plus links to a physical
 * parent, a node and an account. Proxy(lazy = false) makes Hibernate load real instances rather
 * than proxies, so subclass checks such as is VMS hold for loaded devs.
 */
package z9.om.dev

import javax.persistence.Embedded
import javax.persistence.Entity
import javax.persistence.GeneratedValue
import javax.persistence.Id
import javax.persistence.ManyToOne
import javax.persistence.OneToMany
import org.hibernate.annotations.Proxy
import z9.om.Account
import z9.om.Node

@Entity
@Proxy(lazy = false)
open class Dev {
    @Id @GeneratedValue
    var id: Long? = null
    var name: String? = null
    var isAutoSetName: Boolean = true
    var enabled: Boolean = false
    var devType: DevType? = null
    var devMod: DevMod? = null
    var devPlatform: DevPlatform? = null

    @Embedded
    var devConfig: DevConfig = DevConfig()

    @ManyToOne
    var physicalParent: Dev? = null

    /**
     * With mappedBy, only each child's physicalParent column is stored, so this in-memory list
     * must be kept in step by hand.
     */
    @OneToMany(mappedBy = "physicalParent")
    var physicalChildren: MutableList<Dev> = mutableListOf()

    @ManyToOne
    var node: Node? = null

    @ManyToOne
    var account: Account? = null
}
