/*
 * Returns whatever the node's config properties hold under SemanticKeys.target, which may be null
 * when lookup finds nothing.
 */
package ui.flow

import kotlin.jvm.internal.Lambda

import semantics.SemanticConfig
import semantics.SemanticKey
import semantics.SemanticKeys
import semantics.SemanticNode

object SettingsSelector : Lambda<Any?>(1), Function1<SemanticNode, Any?> {
    override fun invoke(node: SemanticNode): Any? {
        val config: SemanticConfig = node.config()
        val key: SemanticKey = SemanticKeys.target
        return config.props.lookup(key)
    }
}
