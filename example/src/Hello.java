import java.util.ArrayList;
import java.util.List;

/** A small generic source; the add on the raw list shows the unchecked warning. */
public class Hello {
    public static void main(String[] args) {
        List<String> names = new ArrayList<String>();
        names.add("JSR14");
        // Aliases the same list, so the raw add also lands in names.
        List raw = names;
        raw.add("raw");
        System.out.println(names);
    }
}
