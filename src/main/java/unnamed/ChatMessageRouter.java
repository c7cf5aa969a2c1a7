package unnamed;

import java.util.Vector;

/**
 * Routes chat protocol messages to the protocol listener.
 */
public final class ChatMessageRouter {
   private MessageListener listener;
   private Connection transport;

   public ChatMessageRouter(Connection transport, MessageListener listener) {
      this.listener = listener;
      this.transport = transport;
   }
   
   /**
    * Same framing as the other routers: gameID is used as the envelope field number around bs.
    */
   public final void sendMessage(int gameID, byte[] bs) {
      ProtoWriter pw = ProtoWriter.create();
      pw.writeBytes(gameID, bs);
      
      this.transport.send(this, pw.toByteArray());
   }
   
   /**
    * Both fields are optional. The listener receives null for any that are absent.
    */
   private void readText(byte[] bs) throws ProtoException {
      ProtoReader pr = ProtoReader.fromBytes(bs);
      int tag = pr.readTag();
      byte[] emotions = null;
      String name = null;
      
      while (tag != 0) {
         switch (tag >>> 3) {
            case 1:
               emotions = pr.readBytes();
               break;
            case 2:
               name = pr.readString();
               break;
            default:
               pr.skipField(tag);
               break;
         }
         tag = pr.readTag();
      }

      this.listener.onText(emotions, name);
   }
   
   /**
    * Field 1 is required here. ItemInfo.mergeFrom also throws on its own when its code field is
    * missing.
    */
   private void readReply(byte[] bs) throws ProtoException {
      ProtoReader pr = ProtoReader.fromBytes(bs);
      int tag = pr.readTag();
      ItemInfo replyTo = null;
      boolean gotReplyTo = false;
      
      while (tag != 0) {
         switch (tag >>> 3) {
            case 1:
               replyTo = new ItemInfo();
               replyTo.mergeFrom(pr.readBytes());
               gotReplyTo = true;
               break;
            default:
               pr.skipField(tag);
               break;
         }
         
         tag = pr.readTag();
      }
      if (!gotReplyTo)
         throw ProtoException.missingRequiredField();

      this.listener.onReply(replyTo);
   }
   
   /**
    * Fields 2, 4 and 6 share one layout: a required ItemInfo in field 1 and an optional name in
    * field 2. Only the listener callback differs.
    */
   public final void parse(byte[] bs) throws ProtoException {
      ProtoReader pr = ProtoReader.fromBytes(bs);
      ItemInfo m;

      for (int fieldTag = pr.readTag(); fieldTag != 0; fieldTag = pr.readTag()) {
         switch (fieldTag >>> 3) {
            case 2:
               // m is reset per case, so an ItemInfo from an earlier envelope field in the same
               // buffer is never reused.
               m = null;
               String name = null;
               byte[] bs1 = pr.readBytes();
               ProtoReader pr1 = ProtoReader.fromBytes(bs1);
               boolean gotItem = false;

               for (int tag = pr1.readTag(); tag != 0; tag = pr1.readTag()) {
                  switch (tag >>> 3) {
                     case 1:
                        gotItem = true;
                        m = new ItemInfo();
                        m.mergeFrom(pr1.readBytes());
                        break;
                     case 2:
                        name = pr1.readString();
                        break;
                     default:
                        pr1.skipField(tag);
                        break;
                  }
               }
               if (!gotItem)
                  throw ProtoException.missingRequiredField();

               this.listener.onItemAdded(m, name);
               break;
            case 4:
               m = null;
               String name2 = null;
               byte[] bs2 = pr.readBytes();
               ProtoReader pr2 = ProtoReader.fromBytes(bs2);
               boolean gotItem2 = false;

               for (int tag = pr2.readTag(); tag != 0; tag = pr2.readTag()) {
                  switch (tag >>> 3) {
                     case 1:
                        gotItem2 = true;
                        m = new ItemInfo();
                        m.mergeFrom(pr2.readBytes());
                        break;
                     case 2:
                        name2 = pr2.readString();
                        break;
                     default:
                        pr2.skipField(tag);
                        break;
                  }
               }
               if (!gotItem2)
                  throw ProtoException.missingRequiredField();

               this.listener.onItemUpdated(m, name2);
               break;
            case 6:
               m = null;
               String name3 = null;
               byte[] bs3 = pr.readBytes();
               ProtoReader pr3 = ProtoReader.fromBytes(bs3);
               boolean gotItem3 = false;

               for (int tag = pr3.readTag(); tag != 0; tag = pr3.readTag()) {
                  switch (tag >>> 3) {
                     case 1:
                        gotItem3 = true;
                        m = new ItemInfo();
                        m.mergeFrom(pr3.readBytes());
                        break;
                     case 2:
                        name3 = pr3.readString();
                        break;
                     default:
                        pr3.skipField(tag);
                        break;
                  }
               }
               if (!gotItem3)
                  throw ProtoException.missingRequiredField();

               this.listener.onItemRemoved(m, name3);
               break;
            // Field 1 is required. Repeated field 2 strings are gathered in wire order.
            case 8:
               m = null;
               Vector emos4 = new Vector();
               byte[] bs4 = pr.readMessageBytes();
               ProtoReader pr4 = ProtoReader.fromBytes(bs4);
               boolean gotItem4 = false;

               for (int tag = pr4.readTag(); tag != 0; tag = pr4.readTag()) {
                  switch (tag >>> 3) {
                     case 1:
                        gotItem4 = true;
                        m = new ItemInfo();
                        m.mergeFrom(pr4.readMessageBytes());
                        break;
                     case 2:
                        emos4.addElement(pr4.readString());
                        break;
                     default:
                        pr4.skipField(tag);
                        break;
                  }
               }
               if (!gotItem4)
                  throw ProtoException.missingRequiredField();

               String[] emoticons = new String[emos4.size()];
               for (int i = 0; i < emos4.size(); i++) {
                  emoticons[i] = (String)emos4.elementAt(i);
               }

               this.listener.onItemInfo(m, emoticons);
               break;
            case 14:
               byte[] bs5 = pr.readMessageBytes();
               readText(bs5);
               break;
            case 16:
               byte[] bs6 = pr.readMessageBytes();
               readReply(bs6);
               break;
            default:
               pr.skipField(fieldTag);
               break;
         }
      }
   }
}
