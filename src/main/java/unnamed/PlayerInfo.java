package unnamed;

public final class PlayerInfo {
   public int code;
   public String text;

   /**
    * Field 1 (code) is required. text stays null when absent. Only fields present in data are
    * overwritten.
    */
   public final void decode(byte[] data) throws ProtoException {
      ProtoReader pr = ProtoReader.wrap(data);
      int tag = pr.readTag();
      boolean gotCode = false;

      while (tag != 0) {
         switch (tag >>> 3) {
            case 1:
               this.code = pr.readInt32();
               gotCode = true;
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

      if (!gotCode)
         throw ProtoException.missingField();
   }
}
