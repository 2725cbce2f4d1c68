/*
 * Holds four distinct int compile-time constants in ascending order; the private constructor
 * blocks instantiation.
 */
package app.resources;

public final class ResourceIds
{
    public static final int resourceIdA = 2131886095;
    public static final int resourceIdB = 2131886257;
    public static final int resourceIdC = 2131886654;
    public static final int resourceIdD = 2131886666;

    private ResourceIds()
    {
    }
}
