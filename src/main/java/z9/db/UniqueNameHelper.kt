package z9.db

import org.hibernate.Session
import org.hibernate.criterion.Restrictions
import z9.om.dev.Dev

object UniqueNameHelper {
    /** Appends " (2)", " (3)", ... to the dev's name until no other dev has it. */
    fun ensureNameUnique_Dev(dev: Dev, session: Session) {
        // Suffixes always build on the first name, so "Cam (2)" becomes "Cam (3)", never "Cam (2)
        // (3)".
        val baseName = dev.name
        var n = 1
        // The check compares by identity, so the dev's own loaded row never counts as a clash.
        // Each pass runs one query.
        while (session.createCriteria(Dev::class.java).add(Restrictions.eq("name", dev.name)).list().any { it !== dev }) {
            dev.name = "$baseName (${++n})"
        }
    }
}
