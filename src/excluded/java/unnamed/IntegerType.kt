/*
 * Subclass of gp3 holding an Int; its override a returns module.o().D().
 */
package unnamed

class IntegerType(value: Int) : gp3<Int>(value) {
  override fun a(module: xc3): nt3 {
    return module.o().D()
  }
}
