// Stand-in for the logging facade the callers name g.a.a.a_2, the same class as g.a.a.Logger under
// its obfuscated name; see Logger.
package g.a.a;

public class a_2 extends Logger {

    a_2(String name) {
        super(name);
    }

    public static a_2 c(Class<?> clazz) {
        return new a_2(clazz.getName());
    }
}
