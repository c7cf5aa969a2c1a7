/*
 * Fills a move entry from protobuf fields 1 to 4. None of them is required, and absent fields keep
 * their current values.
 */
package unnamed;

public final class MoveEntry {
   public int index;
   public String name;
   public Integer count;
   public Long value;
   
   public final void decode(byte[] data) throws ProtoException {
      ProtoReader pr = ProtoReader.wrap(data);
      int tag = pr.readTag();
      
      while (tag != 0) {
         switch (tag >>> 3) {
            case 1:
               this.index = pr.readInt32();
               break;
            case 2:
               this.name = pr.readString();
               break;
            case 3:
               // count and value are boxed, so null means the field never appeared, unlike index,
               // which defaults to 0.
               this.count = new Integer(pr.readInt32());
               break;
            case 4:
               this.value = new Long(pr.readInt64());
               break;
            default:
               pr.skipField(tag);
               break;
         }
         
         tag = pr.readTag();
      }
   }
}
