/*
 * Base for handler nodes bound to a job; every node reports itself active and has no node list.
 */
package unnamed

internal abstract class JobNodeBase<J : Entry>(job: J) : HandlerBase(), Unlinkable, NodeState {
    @JvmField val job: J = job
    override val list: NodeList? get() = null
    override val isActive: Boolean get() = true

    /**
     * Casts job to JobCore, so a job of any other Entry type makes this throw ClassCastException.
     */
    override fun unlink() {
        (job as JobCore).removeNode(this)
    }
}
