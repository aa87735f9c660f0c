/**
 * Test helper, run in a second JVM by RecordTest: starts the game on the record store the first
 * JVM left, then prints what the start read back.
 */
public class RestartProbe {

    public static void main(String[] args) {
        // Same file record store; user.home comes from the parent's command line.
        Phone.start("--rms", "file");
        BoardView menu = GameLoop.instance.gameView;
        // The sound choice's current label is read from the menu the start built.
        System.out.println("READ " + GreyhoundCanvas.record2 + " " + GreyhoundCanvas.name + " "
                + BaseCanvas.soundEnabled + " " + menu.items[2][menu.selected[1]]);
        // Ends the JVM even while the emulator's threads are still running.
        System.exit(0);
    }
}
