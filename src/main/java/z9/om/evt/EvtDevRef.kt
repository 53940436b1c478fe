package z9.om.evt

import z9.om.dev.DevType

/** A reference to a dev, holding its devType. */
class EvtDevRef(val devType: DevType?)
