/*
 * Decodes incoming chat envelopes and sends outgoing ones over a shared Connection. parse reads
 * the outer buffer field by field, using tag >>> 3 to get the protobuf field number. For each
 * known field it decodes the nested message and calls one MessageListener method, and it skips
 * unknown fields. Fields 2, 4 and 6 each carry an item plus a name, and field 8 carries an item
 * plus repeated emoticon strings. Fields 14 and 16 go to readText and readReply. Callbacks fire as
 * soon as each field is decoded, so one buffer can trigger several of them in order.
 */
package unnamed;

import java.util.Vector;

/**
 * Routes chat protocol messages to the protocol listener.
 */
public final class ChatMessageRouter {
   /**
    * Receives every decoded callback and is assigned only in the constructor.
    */
   private MessageListener listener;
   /**
    * Outgoing frames go here, with this router passed as the sender.
    */
   private Connection transport;

   public ChatMessageRouter(Connection transport, MessageListener listener) {
      this.listener = listener;
      this.transport = transport;
   }
   
   /**
    * Same framing as the other routers: msgType is used as the envelope field number around body.
    */
   public final void sendMessage(int msgType, byte[] body) {
      ProtoWriter pw = ProtoWriter.create();
      pw.writeBytes(msgType, body);
      
      // In protobuf length-delimited form, msgType 3 with a 5-byte body becomes tag byte 26 (3 <<
      // 3 | 2), then length byte 5, then the body, 7 bytes in all.
      this.transport.send(this, pw.toByteArray());
   }
   
   /**
    * Both fields are optional: emotions and name stay null when absent, and a repeated field keeps
    * the last value read.
    */
   private void readText(byte[] data) throws ProtoException {
      ProtoReader pr = ProtoReader.fromBytes(data);
      int tag = pr.readTag();
      byte[] emotions = null;
      String name = null;
      
      while (tag != 0) {
         // The low three bits of the tag are the wire type, and shifting them off leaves the field
         // number, so tag 10 (1 << 3 | 2) selects case 1.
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
    * Field 1 is required, and a reply without it raises missingRequiredField before the listener
    * sees anything. If field 1 repeats, a fresh ItemInfo replaces the earlier one.
    */
   private void readReply(byte[] data) throws ProtoException {
      ProtoReader pr = ProtoReader.fromBytes(data);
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
    * Loops until readTag returns 0, the end-of-input marker. Each case reads its whole nested
    * payload through a separate reader, so the outer reader stays positioned on the next envelope
    * field.
    */
   public final void parse(byte[] data) throws ProtoException {
      ProtoReader pr = ProtoReader.fromBytes(data);
      ItemInfo item;

      for (int fieldTag = pr.readTag(); fieldTag != 0; fieldTag = pr.readTag()) {
         switch (fieldTag >>> 3) {
            // Item added: nested field 1 is the required ItemInfo, and field 2 is an optional
            // name.
            case 2:
               // item is reset per case, so an ItemInfo from an earlier envelope field in the same
               // buffer is never reused.
               item = null;
               String name = null;
               ProtoReader addedReader = ProtoReader.fromBytes(pr.readBytes());
               boolean gotItem = false;

               for (int tag = addedReader.readTag(); tag != 0; tag = addedReader.readTag()) {
                  switch (tag >>> 3) {
                     case 1:
                        gotItem = true;
                        item = new ItemInfo();
                        item.mergeFrom(addedReader.readBytes());
                        break;
                     case 2:
                        name = addedReader.readString();
                        break;
                     default:
                        addedReader.skipField(tag);
                        break;
                  }
               }
               // A missing item aborts the rest of the buffer, and callbacks already fired for
               // earlier fields in it are not undone.
               if (!gotItem)
                  throw ProtoException.missingRequiredField();

               this.listener.onItemAdded(item, name);
               break;
            // Item updated, with the same layout as case 2.
            case 4:
               item = null;
               String updatedName = null;
               ProtoReader updatedReader = ProtoReader.fromBytes(pr.readBytes());
               boolean gotUpdatedItem = false;

               for (int tag = updatedReader.readTag(); tag != 0; tag = updatedReader.readTag()) {
                  switch (tag >>> 3) {
                     case 1:
                        gotUpdatedItem = true;
                        item = new ItemInfo();
                        item.mergeFrom(updatedReader.readBytes());
                        break;
                     case 2:
                        updatedName = updatedReader.readString();
                        break;
                     default:
                        updatedReader.skipField(tag);
                        break;
                  }
               }
               if (!gotUpdatedItem)
                  throw ProtoException.missingRequiredField();

               this.listener.onItemUpdated(item, updatedName);
               break;
            // Item removed, with the same layout, and removedName may be null.
            case 6:
               item = null;
               String removedName = null;
               ProtoReader removedReader = ProtoReader.fromBytes(pr.readBytes());
               boolean gotRemovedItem = false;

               for (int tag = removedReader.readTag(); tag != 0; tag = removedReader.readTag()) {
                  switch (tag >>> 3) {
                     case 1:
                        gotRemovedItem = true;
                        item = new ItemInfo();
                        item.mergeFrom(removedReader.readBytes());
                        break;
                     case 2:
                        removedName = removedReader.readString();
                        break;
                     default:
                        removedReader.skipField(tag);
                        break;
                  }
               }
               if (!gotRemovedItem)
                  throw ProtoException.missingRequiredField();

               this.listener.onItemRemoved(item, removedName);
               break;
            // Nested field 2 may repeat, and each string is appended in wire order. Three field-2
            // entries give a three-element emoticons array, and none gives an empty array, not
            // null.
            case 8:
               item = null;
               Vector emoticonList = new Vector();
               ProtoReader infoReader = ProtoReader.fromBytes(pr.readMessageBytes());
               boolean gotInfoItem = false;

               for (int tag = infoReader.readTag(); tag != 0; tag = infoReader.readTag()) {
                  switch (tag >>> 3) {
                     case 1:
                        gotInfoItem = true;
                        item = new ItemInfo();
                        item.mergeFrom(infoReader.readMessageBytes());
                        break;
                     case 2:
                        emoticonList.addElement(infoReader.readString());
                        break;
                     default:
                        infoReader.skipField(tag);
                        break;
                  }
               }
               if (!gotInfoItem)
                  throw ProtoException.missingRequiredField();

               String[] emoticons = new String[emoticonList.size()];
               for (int i = 0; i < emoticonList.size(); i++) {
                  emoticons[i] = (String)emoticonList.elementAt(i);
               }

               this.listener.onItemInfo(item, emoticons);
               break;
            // Text and reply payloads are decoded by helper methods, which call the listener
            // themselves.
            case 14:
               readText(pr.readMessageBytes());
               break;
            case 16:
               readReply(pr.readMessageBytes());
               break;
            // Unknown envelope fields are passed over and parsing continues.
            default:
               pr.skipField(fieldTag);
               break;
         }
      }
   }
}
