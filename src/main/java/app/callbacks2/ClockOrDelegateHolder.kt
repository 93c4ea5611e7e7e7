/*
 * Holds either a listener (kind 0) or an x6.k_2 value (kind 1) in one untyped field, tagged by
 * kind.
 */
package app.callbacks2

class ClockOrDelegateHolder {
    @JvmField
    val kind: Int

    @JvmField
    val value: Any?

    constructor(listener: MenuItemClickListener?) {
        this.kind = 0
        this.value = listener
    }

    constructor(clock: x6.k_2) {
        this.kind = 1
        this.value = clock
    }

}
