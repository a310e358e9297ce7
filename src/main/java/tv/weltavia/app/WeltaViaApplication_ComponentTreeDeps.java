/*
 * An empty class with no fields, methods or annotations.
 */
package tv.weltavia.app;

public final class WeltaViaApplication_ComponentTreeDeps {
}
