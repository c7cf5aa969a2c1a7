/*
 * Decodes turn-related envelopes and sends outgoing ones over the shared Connection. parse maps
 * the protobuf field number (tag >>> 3) to a decoder. Fields 2 and 6 are parsed inline, and fields
 * 4, 7, 10, 12, 14, 15 and 17 go to private read methods. Each decoder gathers its fields, checks
 * any required ones, converts repeated fields from Vectors to arrays, and then makes exactly one
 * MessageListener call. An exception stops the rest of the buffer, but callbacks for earlier
 * fields have already run.
 */
package unnamed;

import java.util.Vector;

/**
 * Routes game turn update messages to the game listener.
 */
public final class TurnMessageRouter {
   /**
    * Receives every decoded callback and is assigned only in the constructor.
    */
   private MessageListener listener;
   private Connection transport;

   /**
    * Stores both collaborators; no decoding happens until parse is called.
    */
   public TurnMessageRouter(Connection transport, MessageListener listener) {
      this.listener = listener;
      this.transport = transport;
   }
   
   /**
    * Wraps body as one length-delimited field numbered msgType in a new envelope and sends it with
    * this router as sender.
    */
   public final void sendMessage(int msgType, byte[] body) {
      // A fresh writer is created per call, so no frame state carries over between sends.
      ProtoWriter pw = ProtoWriter.create();
      pw.writeBytes(msgType, body);
      
      this.transport.send(this, pw.toByteArray());
   }
   
   /**
    * Fields 1 and 2 are both required, and bonus (field 3) stays null when absent. Example: 1=5
    * and 2=9 call onMoveAck(5, 9, null).
    */
   private void readAckMove(byte[] data) throws ProtoException {
      ProtoReader pr = ProtoReader.fromBytes(data);
      int tag = pr.readTag();
      int startPos = 0; // for making compiler happy
      int endPos = 0; // for making compiler happy
      Integer bonus = null;
      boolean gotStartPos = false;
      boolean gotEndPos = false;
      
      while (tag != 0) {
         switch (tag >>> 3) {
            case 1:
               startPos = pr.readInt();
               gotStartPos = true;
               break;
            case 2:
               endPos = pr.readInt();
               gotEndPos = true;
               break;
            case 3:
               bonus = new Integer(pr.readInteger());
               break;
            default:
               pr.skipField(tag);
               break;
         }
         tag = pr.readTag();
      }
      // Either position missing throws, so onMoveAck never sees the placeholder zeros.
      if (!gotEndPos || !gotStartPos)
         throw ProtoException.missingRequiredField();

      this.listener.onMoveAck(startPos, endPos, bonus);
   }
   
   /**
    * Only field 1 is required; moveData, coinFlip and firstTurn reach onTurn as null when their
    * fields are absent.
    */
   private void readTurn(byte[] data) throws ProtoException {
      ProtoReader pr = ProtoReader.fromBytes(data);
      int tag = pr.readTag();
      int turn = 0; // for making compiler happy
      boolean gotTurn = false;
      MoveData moveData = null; // for making compiler happy
      String coinFlip = null; // for making compiler happy
      Integer firstTurn = null; // for making compiler happy

      while (tag != 0) {
         switch (tag >>> 3) {
            case 1:
               turn = pr.readInt();
               gotTurn = true;
               break;
            case 2:
               moveData = new MoveData();
               moveData.mergeFrom(pr.readBytes());
               break;
            case 3:
               coinFlip = pr.readString();
               break;
            case 4:
               // firstTurn is boxed so null distinguishes an absent field from 0.
               firstTurn = new Integer(pr.readInteger());
               break;
            default:
               pr.skipField(tag);
               break;
         }
         tag = pr.readTag();
      }
      if (!gotTurn)
         throw ProtoException.missingRequiredField();

      this.listener.onTurn(turn, moveData, coinFlip, firstTurn);
   }
   
   /**
    * Field 1 carries the offer and is required.
    */
   private void readDoubling(byte[] data) throws ProtoException {
      ProtoReader pr = ProtoReader.fromBytes(data);
      int tag = pr.readTag();
      int offer = 0; // for making compiler happy
      boolean gotOffer = false;
      
      while (tag != 0) {
         switch (tag >>> 3) {
            case 1:
               offer = pr.readInt();
               gotOffer = true;
               break;
            default:
               pr.skipField(tag);
               break;
         }
         tag = pr.readTag();
      }
      if (!gotOffer)
         throw ProtoException.missingRequiredField();

      this.listener.onDoubleOffer(offer);
   }
   
   /**
    * The ping value is read only to advance the reader and is not passed on; a ping without field
    * 1 is rejected.
    */
   private void readPing(byte[] data) throws ProtoException {
      ProtoReader pr = ProtoReader.fromBytes(data);
      boolean gotPing = false;
      int tag = pr.readTag();
      
      while (tag != 0) {
         switch (tag >>> 3) {
            case 1:
               pr.readInt();
               gotPing = true;
               break;
            default:
               pr.skipField(tag);
               break;
         }
         tag = pr.readTag();
      }
      if (!gotPing)
         throw ProtoException.missingRequiredField();

      this.listener.onPing();
   }
   
   /**
    * Field 3 may repeat, and each occurrence becomes one NamedValue in wire order. Other fields,
    * including 1 and 2, are skipped. No field is required, so an empty payload yields an empty
    * array.
    */
   private void readNamedValues(byte[] data) throws ProtoException {
      ProtoReader pr = ProtoReader.fromBytes(data);
      int tag = pr.readTag();
      Vector values = new Vector();

      while (tag != 0) {
         switch (tag >>> 3) {
            case 3:
               NamedValue namedValue = new NamedValue();
               namedValue.mergeFrom(pr.readMessageBytes());
               values.addElement(namedValue);
               break;
            default:
               pr.skipField(tag);
               break;
         }
         tag = pr.readTag();
      }
      NamedValue[] valuesArray = new NamedValue[values.size()];
      for (int i = 0; i < values.size(); i++) {
         valuesArray[i] = (NamedValue)values.elementAt(i);
      }
      
      this.listener.onNamedValues(valuesArray);
   }
   
   /**
    * Field 1 may repeat, giving one PlayerEntry each, and an empty payload gives an empty array.
    */
   private void readPlayerEntries(byte[] data) throws ProtoException {
      ProtoReader pr = ProtoReader.fromBytes(data);
      int tag = pr.readTag();
      Vector entries = new Vector();
      
      while (tag != 0) {
         switch (tag >>> 3) {
            case 1:
               PlayerEntry entry = new PlayerEntry();
               entry.mergeFrom(pr.readMessageBytes());
               entries.addElement(entry);
               break;
            default:
               pr.skipField(tag);
               break;
         }
         tag = pr.readTag();
      }
      
      PlayerEntry[] entriesArray = new PlayerEntry[entries.size()];
      for (int i = 0; i < entries.size(); i++) {
         entriesArray[i] = (PlayerEntry)entries.elementAt(i);
      }

      this.listener.onPlayerEntries(entriesArray);
   }
   
   /**
    * Nothing is required here, so without field 1 onPlayerEntry receives null. A repeated field 1
    * keeps only the last entry.
    */
   private void readPlayerEntry(byte[] data) throws ProtoException {
      ProtoReader pr = ProtoReader.fromBytes(data);
      int tag = pr.readTag();
      PlayerEntry entry = null;
      
      while (tag != 0) {
         switch (tag >>> 3) {
            case 1:
               entry = new PlayerEntry();
               entry.mergeFrom(pr.readBytes());
               break;
            default:
               pr.skipField(tag);
               break;
         }
         tag = pr.readTag();
      }

      this.listener.onPlayerEntry(entry);
   }
   
   /**
    * Reads envelope fields until readTag returns 0. Each known field's payload is read whole, so
    * the outer reader always lands on the next envelope field.
    */
   public final void parse(byte[] data) throws ProtoException {
      ProtoReader pr = ProtoReader.fromBytes(data);

      for (int fieldTag = pr.readTag(); fieldTag != 0; fieldTag = pr.readTag()) {
         switch (fieldTag >>> 3) {
            // Move: nested field 1 is MoveData and field 2 is an int value.
            case 2: {
               ProtoReader moveReader = ProtoReader.fromBytes(pr.readBytes());
               MoveData moveData = null;
               boolean gotMoveData = false;
               int value = 0;
               boolean gotValue = false;

               for (int tag = moveReader.readTag(); tag != 0; tag = moveReader.readTag()) {
                  // As in the outer loop, the field number selects the case and unknown nested
                  // fields are skipped.
                  switch (tag >>> 3) {
                     case 1:
                        moveData = new MoveData();
                        moveData.mergeFrom(moveReader.readBytes());
                        gotMoveData = true;
                        break;
                     case 2:
                        value = moveReader.readInt();
                        gotValue = true;
                        break;
                     default:
                        moveReader.skipField(tag);
                        break;
                  }
               }
               // Only a payload with neither field is rejected. With just one present, onMove gets
               // moveData as null or value as 0.
               if (!gotValue && !gotMoveData)
                  throw ProtoException.missingRequiredField();

               this.listener.onMove(moveData, value);
               break;
            }
            case 4:
               readDoubling(pr.readBytes());
               break;
            // Nested fields 1 (names) and 2 (entries) are collected independently. Their counts
            // need not match and no pairing is checked, and both arrays may be empty.
            case 6: {
               ProtoReader listReader = ProtoReader.fromBytes(pr.readBytes());
               Vector names = new Vector();
               Vector entries = new Vector();

               for (int tag = listReader.readTag(); tag != 0; tag = listReader.readTag()) {
                  switch (tag >>> 3) {
                     case 1:
                        names.addElement(listReader.readString());
                        break;
                     case 2:
                        ListEntry entry = new ListEntry();
                        entry.mergeFrom(listReader.readMessageBytes());
                        entries.addElement(entry);
                        break;
                     default:
                        listReader.skipField(tag);
                        break;
                  }
               }

               // Vectors keep wire order, so index i in each array is the i-th occurrence of that
               // field.
               ListEntry[] entriesArray = new ListEntry[entries.size()];
               for (int i = 0; i < entries.size(); i++) {
                  entriesArray[i] = (ListEntry)entries.elementAt(i);
               }
               String[] namesArray = new String[names.size()];
               for (int i = 0; i < names.size(); i++) {
                  namesArray[i] = (String)names.elementAt(i);
               }

               this.listener.onEntries(namesArray, entriesArray);
               break;
            }
            // Fields 7 to 17 each carry one nested message, handled by a read method that calls
            // the listener itself.
            case 7:
               readAckMove(pr.readMessageBytes());
               break;
            case 10:
               readNamedValues(pr.readMessageBytes());
               break;
            case 12:
               readPing(pr.readMessageBytes());
               break;
            case 14:
               readPlayerEntries(pr.readMessageBytes());
               break;
            case 15:
               readPlayerEntry(pr.readMessageBytes());
               break;
            case 17:
               readTurn(pr.readMessageBytes());
               break;
            // Unknown envelope fields are skipped and parsing goes on.
            default:
               pr.skipField(fieldTag);
               break;
         }
      }
   }
}
