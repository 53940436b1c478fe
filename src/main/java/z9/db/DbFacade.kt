package z9.db

import z9.om.dev.Dev

object DbFacade {
    /** Sets the dev's platform from its devMod. */
    fun setDevPlatformAuto(dev: Dev) {
        // A null devMod sets devPlatform to null and replaces any earlier value.
        dev.devPlatform = dev.devMod?.devPlatform
    }
}
