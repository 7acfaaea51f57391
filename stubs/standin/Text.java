/*
 * Part of the stand-in hosts: renders what a player or the console receives as one printed line,
 * colour codes as they are, a clickable text followed by its click command.
 */
package standin;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;

public final class Text {

    private Text() {
    }

    public static String render(BaseComponent... components) {
        StringBuilder text = new StringBuilder();
        for (BaseComponent component : components) {
            text.append(component.toLegacyText());
            ClickEvent click = component.getClickEvent();
            if (click != null) {
                text.append(" (click: ").append(click.getValue()).append(')');
            }
        }
        return text.toString();
    }

    /** Prints one line per line of the text, each behind the receiver's tag, e.g. "[Steve] hi". */
    public static synchronized void print(String tag, String text) {
        for (String line : text.split("\n", -1)) {
            System.out.println("[" + tag + "] " + line);
        }
        System.out.flush();
    }
}
