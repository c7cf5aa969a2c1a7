/*
 * Fills name (field 2) and value (field 3) from protobuf bytes. Absent fields keep their current
 * values, and nothing is required.
 */
package unnamed;

public final class NamedValue {
   public String name;
   public Long value;
   
   public final void decode(byte[] data) throws ProtoException {
      ProtoReader pr = ProtoReader.wrap(data);
      int tag = pr.readTag();
      
      while (tag != 0) {
         switch (tag >>> 3) {
            case 1:
               // Field 1 is read and discarded, only to advance past it.
               pr.readInt32();
               break;
            case 2:
               name = pr.readString();
               break;
            case 3:
               value = new Long(pr.readInt64());
               break;
            default:
               pr.skipField(tag);
               break;
         }
         
         tag = pr.readTag();
      }
   }
}
