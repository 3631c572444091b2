/**
 * Mutable holder for a name, value, description and parent ImageCache, all null unless set.
 */
public final class ResourceRecord {
   public String name = null;
   public ImageCache parent = null;
   public String value = null;
   public String description = null;

   public ResourceRecord() {
   }

   public ResourceRecord(String name, ImageCache parent, String value, String description) {
      this.name = name;
      this.parent = parent;
      this.value = value;
      this.description = description;
   }
}
