/**
 * Describes one resource table entry: a named image with a type byte, or a rectangle with type 1.
 */
public class Resource {

    public byte type;
    public String name = null;
    public int[] rect = null;

    public Resource(String name, byte type) {
        this.type = type;
        this.name = name;
        this.rect = null;
    }

    public Resource(int[] rect) {
        this.type = 1;
        this.rect = rect;
    }
}
