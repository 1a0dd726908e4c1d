/*
 * Models a chain of keyed context elements that can be folded, looked up by key, shrunk by key and
 * merged with plus. A lone ContextElement acts as a one-element chain: fold applies the operation
 * once to itself, get matches only its own key, and minusKey yields EmptyContext when its key
 * matches.
 */
package app.context

interface ContextChain {
    interface ElementKey<E : ContextElement>

    interface ContextElement : ContextChain {
        val key: ElementKey<*>
        override fun <R> fold(initial: R, operation: (R, ContextElement) -> R): R {
            return operation(initial, this)
        }

        @Suppress("UNCHECKED_CAST")
        override fun <E : ContextElement> get(key: ElementKey<E>): E? {
            return if (this.key == key) {
                this as E
            } else null
        }

        override fun minusKey(key: ElementKey<*>): ContextChain {
            return if (this.key == key) EmptyContext else this
        }
    }

    fun <R> fold(initial: R, operation: (R, ContextElement) -> R): R

    operator fun <E : ContextElement> get(key: ElementKey<E>): E?

    fun minusKey(key: ElementKey<*>): ContextChain
    infix operator fun plus(context: ContextChain): ContextChain {
        // Adding EmptyContext returns this unchanged without folding.
        return if (context === EmptyContext) this
        else context.fold(this) { acc, element ->
            val removed = acc.minusKey(element.key)
            if (removed === EmptyContext) element
            else {
                // the interceptor is always kept as the outermost element
                val interceptor = removed[ContextInterceptor.InterceptorKey]
                if (interceptor == null) c.m.b_2(removed, element)
                else {
                    val left = removed.minusKey(ContextInterceptor.InterceptorKey)
                    if (left === EmptyContext) c.m.b_2(
                        element,
                        interceptor
                    ) else c.m.b_2(
                        c.m.b_2(left, element), interceptor
                    )
                }
            }
        }
    }
}
