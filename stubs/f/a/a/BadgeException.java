// Stand-in for the launcher badge library's f.a.a.BadgeException (the launcher cannot show a badge).
package f.a.a;

public class BadgeException extends Exception {

    public BadgeException(String message) {
        super(message);
    }
}
