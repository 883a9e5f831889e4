package unnamed;

/**
 * A node that accepts a {@link NodeVisitor}.
 */
public interface VisitableNode extends TreeNode, Annotated {
  /**
   * Accept dispatch for {@link NodeVisitor}.
   *
   * @param visitor the visitor
   * @param data additional data passed to the visitor
   * @return visitor result
   */
  <R, D> R accept(NodeVisitor<R, D> visitor, D data);

  /**
   * Counterpart of toLocal below.
   */
  VisitableNode toUtc();

  VisitableNode toLocal();
}
