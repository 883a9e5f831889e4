/*
 * An annotated declaration exposing its owner, name and open flag.
 */
package unnamed

interface NamedDeclaration2 : AnnotatedDeclaration {
  val owner: SettingsState
  val name: Name
  val isOpen: Boolean
}
