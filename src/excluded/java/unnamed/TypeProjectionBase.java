/*
 * Gives type projections value semantics from star flag, projection kind and type, plus a readable
 * form: * for a star, the bare type when invariant, otherwise kind then type.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.types.Variance;

public abstract class TypeProjectionBase implements TypeProjection {
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Accepts any TypeProjection, not only subclasses, comparing through the interface
        // accessors.
        if (!(o instanceof TypeProjection)) return false;

        TypeProjection that = (TypeProjection) o;

        if (isStarProjection() != that.isStarProjection()) return false;
        if (getProjectionKind() != that.getProjectionKind()) return false;
        if (!getType().equals(that.getType())) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = getProjectionKind().hashCode();
        boolean noExpectedType = TypeChecks.noExpectedType(getType());
        // Types with no expected type hash as 19 and star projections as 17, ignoring the type's
        // own hash.
        result = 31 * result + (!noExpectedType ? (isStarProjection() ? 17 : getType().hashCode()) : 19);
        return result;
    }

    @Override
    public String toString() {
        if (isStarProjection()) return "*";
        if (getProjectionKind() == Variance.INVARIANT) {
            // Leave out the projection kind and just print the type
            return getType().toString();
        }
        return getProjectionKind() + " " + getType();
    }
}
