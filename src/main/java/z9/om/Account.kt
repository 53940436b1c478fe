/*
 * A JPA entity with only a generated id; devs refer to it many-to-one.
 */
package z9.om

import javax.persistence.Entity
import javax.persistence.GeneratedValue
import javax.persistence.Id

@Entity
class Account {
    @Id @GeneratedValue
    var id: Long? = null
}
