package z9.obfuscation

enum class NoObfuscateReason {
    EXTERNAL,
    REFLECTION
}
