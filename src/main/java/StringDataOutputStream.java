/*
 * Adds writeString to DataOutputStream: null is treated as an empty string, the text is encoded
 * and passed through AppUtilities.verify with SdkMain.lockA's key, and the result is written with
 * writeUTF.
 */
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class StringDataOutputStream extends DataOutputStream {
   public StringDataOutputStream(OutputStream stream) {
      super(stream);
   }

   public final void writeString(String value) throws IOException {
      if (value == null) {
         value = "";
      }

      this.writeUTF(AppUtilities.verify(AppUtilities.encodeUtf(value, false), SdkMain.lockA.getKey()));
   }
}
