/*
 * Decodes match envelopes and sends outgoing ones the same way as the chat router. parse takes the
 * protobuf field number from tag >>> 3. Field 2 holds a player plus a list of moves and is built
 * inline, while fields 4 and 6 go to readMatchState and readMatchEnd. Each decoder checks its
 * required PlayerInfo, turns repeated fields collected in Vectors into arrays, and then makes one
 * listener call.
 */
package unnamed;

import java.util.Vector;

/**
 * Routes match messages to the listener.
 */
public final class MatchMessageRouter {
   /**
    * Receiver of onMatchList, onMatchState and onMatchEnd, assigned only in the constructor.
    */
   private MessageListener listener;
   private Connection transport;
   
   public MatchMessageRouter(Connection transport, MessageListener listener) {
      this.listener = listener;
      this.transport = transport;
   }
   
   /**
    * Wraps body as one length-delimited field numbered msgType and sends it through the transport.
    */
   public final void sendMessage(int msgType, byte[] body) {
      ProtoWriter pw = ProtoWriter.create();
      pw.writeBytes(msgType, body);
      
      this.transport.send(this, pw.toByteArray());
   }
   
   /**
    * Field 1 is required; without it missingRequiredField is thrown and onMatchEnd is not called.
    * A repeated field 1 replaces the earlier PlayerInfo.
    */
   private void readMatchEnd(byte[] data) throws ProtoException {
      ProtoReader pr = ProtoReader.fromBytes(data);
      boolean gotInfo = false;
      PlayerInfo info = null;
      int tag = pr.readTag();
      
      while (tag != 0) {
         switch (tag >>> 3) {
            case 1:
               info = new PlayerInfo();
               info.mergeFrom(pr.readBytes());
               gotInfo = true;
               break;
            default:
               pr.skipField(tag);
               break;
         }
         tag = pr.readTag();
      }
      if (!gotInfo)
         throw ProtoException.missingRequiredField();
      
      this.listener.onMatchEnd(info);
   }
   
   /**
    * Optional scalar fields are boxed so that null can mean absent: pointsToWin and banner stay
    * null unless field 4 or 5 appears. Fields 2 and 6 may repeat and keep wire order. Field 3 is
    * not handled and falls to skipField.
    */
   private void readMatchState(byte[] data) throws ProtoException {
      ProtoReader pr = ProtoReader.fromBytes(data);
      boolean gotInfo = false;
      PlayerInfo info = null;
      Vector allMoves = new Vector();
      Integer pointsToWin = null;
      Integer banner = null;
      Vector navigatedTo = new Vector();
      int tag = pr.readTag();
      int[] navigatedToArray;
      MoveEntry[] moves;
      
      while (tag != 0) {
         switch (tag >>> 3) {
            case 1:
               info = new PlayerInfo();
               info.mergeFrom(pr.readMessageBytes());
               gotInfo = true;
               break;
            case 2:
               MoveEntry move = new MoveEntry();
               move.mergeFrom(pr.readMessageBytes());
               allMoves.addElement(move);
               break;
            case 4:
               pointsToWin = new Integer(pr.readInteger());
               break;
            case 5:
               banner = new Integer(pr.readInteger());
               break;
            case 6:
               // Each occurrence adds one entry, so fields 6 = 4 and 6 = 9 give navigatedToArray
               // {4, 9}.
               navigatedTo.addElement(new Integer(pr.readInteger()));
               break;
            default:
               pr.skipField(tag);
               break;
         }
         tag = pr.readTag();
      }
      
      // The check runs only after the loop, so field 1 may appear anywhere in the payload.
      if (!gotInfo)
         throw ProtoException.missingRequiredField();
      
      // The Vector holds boxed values, so the ints are unboxed into a plain array for the
      // listener.
      navigatedToArray = new int[navigatedTo.size()];
      for (int i = 0; i < navigatedTo.size(); i++) {
         navigatedToArray[i] = ((Integer)navigatedTo.elementAt(i)).intValue();
      }
      
      moves = new MoveEntry[allMoves.size()];
      for (int i = 0; i < allMoves.size(); i++) {
         moves[i] = (MoveEntry)allMoves.elementAt(i);
      }
      
      this.listener.onMatchState(info, moves, pointsToWin, banner, navigatedToArray);
   }
   
   public final void parse(byte[] data) throws ProtoException {
      ProtoReader pr = ProtoReader.fromBytes(data);

      for (int fieldTag = pr.readTag(); fieldTag != 0; fieldTag = pr.readTag()) {
         switch (fieldTag >>> 3) {
            // Player plus move list, parsed inline with its own reader so the outer reader moves
            // past the whole field at once.
            case 2:
               boolean gotInfo = false;
               PlayerInfo playerInfo = null;
               Vector matches = new Vector();
               ProtoReader listReader = ProtoReader.fromBytes(pr.readBytes());

               for (int tag = listReader.readTag(); tag != 0; tag = listReader.readTag()) {
                  switch (tag >>> 3) {
                     case 1:
                        playerInfo = new PlayerInfo();
                        playerInfo.mergeFrom(listReader.readMessageBytes());
                        gotInfo = true;
                        break;
                     case 2:
                        MoveEntry entry = new MoveEntry();
                        entry.mergeFrom(listReader.readMessageBytes());
                        matches.addElement(entry);
                        break;
                     default:
                        listReader.skipField(tag);
                        break;
                  }
               }
               // An empty move list is allowed; only the player is required.
               if (!gotInfo)
                  throw ProtoException.missingRequiredField();

               MoveEntry[] matchesArray = new MoveEntry[matches.size()];
               for (int i = 0; i < matches.size(); i++) {
                  matchesArray[i] = (MoveEntry)matches.elementAt(i);
               }
               this.listener.onMatchList(playerInfo, matchesArray);
               break;
            case 4:
               readMatchState(pr.readMessageBytes());
               break;
            case 6:
               readMatchEnd(pr.readMessageBytes());
               break;
            // Unknown fields are skipped and parsing continues.
            default:
               pr.skipField(fieldTag);
               break;
         }
      }
   }
}
