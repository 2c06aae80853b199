// Stand-in for the obfuscated support-library ContextCompat (a.c.b.a_2); only checkSelfPermission.
package a.c.b;

public class a_2 {
    public static int a(android.content.Context ctx, String permission) {
        return ctx.checkSelfPermission(permission);
    }
}
