package unnamed;

public final class ItemInfo {
   public int code;
   public String text;
   
   /**
    * Field 1 (code) is required. text stays null when absent. Only fields present in bs are
    * overwritten.
    */
   public final void decode(byte[] bs) throws ProtoException {
      ProtoReader pr = ProtoReader.wrap(bs);
      int tag = pr.readTag();
      boolean gotId = false;
      
      while (tag != 0) {
         switch (tag >>> 3) {
            case 1:
               this.code = pr.readInt32();
               gotId = true;
               break;
            case 2:
               this.text = pr.readString();
               break;
            default:
               pr.skipField(tag);
               break;
         }
         
         tag = pr.readTag();
      }
      if (!gotId)
         throw ProtoException.missingField();
   }
}
