/*
 * Builds outgoing request envelopes and decodes incoming reply envelopes for a table-game protocol
 * in protobuf wire format. On the way out, send wraps any payload as an embedded message under a
 * field number chosen by the caller and passes the bytes to the connection; sendQuickGameRequest
 * assembles its payload first and sends it under field 57. On the way in, dispatch walks one
 * envelope and sends each embedded message, by its field number, to a private parser, and that
 * parser reports to the listener. Most parsers gather fields into locals and make a single
 * MessageListener call once the message is consumed. The two fields are the only shared state, and
 * every call uses its own reader or writer.
 */
package unnamed;

import java.util.Vector;

/**
 * Holds no buffers or partial messages between calls, so each send and each dispatch stands alone;
 * both fields are set once in the constructor.
 */
public final class RequestDispatcher
{
	/**
	 * Receives every decoded reply through a callback named after the message type; each parser
	 * calls it from the thread that runs dispatch.
	 */
	private MessageListener handler;
	/**
	 * Outbound sink for the encoded envelopes built by send.
	 */
	private Connection connection;
	/**
	 * Neither argument is checked, so a null handler only fails on the first dispatch that reaches
	 * a callback, and a null connection only fails on the first send.
	 */
	public RequestDispatcher(Connection connection, MessageListener handler)
	{
		this.handler = handler;
		this.connection = connection;
	}

	/**
	 * Wraps data as a length-delimited message at field number requestId in a new envelope; for
	 * example, requestId 57 with a 10-byte payload gives one field-57 entry that holds those 10
	 * bytes.
	 */
	public final void send(int requestId, byte data[])
	{
		// A fresh writer per call keeps concurrent or nested sends from mixing their bytes.
		ProtoWriter w = ProtoWriter.create(); 
		w.writeMessage(requestId, data); 
		// Passes this dispatcher along with the bytes, so the connection is given the object that
		// sent them.
		connection.send(this, w.toByteArray());
	}

	/**
	 * Every argument is optional: a null moduleId or tlfVersion leaves its field out, and a null
	 * records array writes no field 2, so all three null yields an empty payload that is still
	 * sent.
	 */
	public final void sendQuickGameRequest(Integer moduleId, Record records[], Integer tlfVersion)
	{
		ProtoWriter w = ProtoWriter.create();
		if (moduleId != null)
			w.writeInt(1, moduleId); 
		if (records != null)
			for (int i = 0; i < records.length; i++)
				w.writeMessage(2, records[i].encode()); 
		if (tlfVersion != null)
			w.writeInt(3, tlfVersion);
		// The reply to this request comes back in envelope field 58 and is handled by
		// parseQuickGameReply.
		send(57, w.toByteArray());
	}
	/**
	 * Fields are processed in the order they arrive, and each recognised one triggers its own
	 * callback, so one envelope can produce several listener calls. A ProtoException from any
	 * parser stops the loop, leaving callbacks for earlier fields already delivered and later
	 * fields unread.
	 */
	public final void dispatch(byte data[])
		throws ProtoException
	{
		// The reader owns the cursor over the whole envelope; the parsers below only ever see the
		// sub-array returned by readMessage.
		ProtoReader reader =  ProtoReader.wrap(data);
		// Field numbers not matched by the chain below are passed to skipField, so an envelope
		// with unknown fields still decodes the known ones.
		for (int tag = reader.readTag(); tag != 0; tag = reader.readTag())
		{
			// The protobuf tag packs field number and wire type as (field << 3) | type; tag 18
			// (binary 10010) gives field 2 with wire type 2. The unsigned shift keeps a large tag
			// from turning negative.
			int field = tag >>> 3;
			if (field == 2)
			{
				// Field 2 is decoded here rather than in a helper, reading the embedded bytes with
				// a second reader so sub-field numbers are not confused with envelope fields.
				byte subPayload[] = reader.readMessage();
				ProtoReader subReader = ProtoReader.wrap(subPayload);
				// The first sub-tag is read before the loop; if it is 0 the loop body never runs,
				// hasResponse stays false, and the exception below is thrown.
				int subTag = subReader.readTag();
				GameResponse response = null;
				boolean hasResponse = false;
				// The forbidden (sub-field 2) and not-started (sub-field 3) module ids are one int32 per tag,
				// kept in arrival order. Zero ids give empty arrays, not null.
				Vector forbiddenIds = new Vector();
				Vector notStartedIds = new Vector();
				for (; subTag != 0; subTag = subReader.readTag())
				{
					int subField = subTag >>> 3;
					if (subField == 1)
					{
						// A repeated sub-field 1 replaces the earlier response, so the last one
						// wins.
						response = new GameResponse();
						response.decode(subReader.readMessage());
						hasResponse = true;
					}
					else
					if (subField == 2)
						forbiddenIds.addElement(new Integer(subReader.readInt32()));
					else
					if (subField == 3)
						notStartedIds.addElement(new Integer(subReader.readInt32()));
					else
						subReader.skipField(subTag);
				}

				// Checked only after the whole sub-message is read, so sub-field 1 may come after
				// the id lists on the wire.
				if (!hasResponse)
					throw ProtoException.missingField();
				// Vector holds boxed Integers, so each is unboxed into a plain int array sized
				// exactly to the count received.
				int forbiddenModuleIds[] = new int[forbiddenIds.size()];
				for (int k = 0; k < forbiddenModuleIds.length; k++)
					forbiddenModuleIds[k] = ((Integer)forbiddenIds.elementAt(k)).intValue();

				int notStartedModuleIds[] = new int[notStartedIds.size()];
				for (int k = 0; k < notStartedModuleIds.length; k++)
					notStartedModuleIds[k] = ((Integer)notStartedIds.elementAt(k)).intValue();

				// The response is never null here, because the missing case threw above.
				handler.onAuthResponse(response, forbiddenModuleIds, notStartedModuleIds);
			}
			else
			if (field == 4)
				parseStatus(reader.readMessage());
			else
			if (field == 10)
				parseTableList(reader.readMessage());
			else
			if (field == 12)
				parseSingleEntry(reader.readMessage());
			else
			if (field == 5)
				parseTableEvent(reader.readMessage());
			else
			if (field == 7)
				parseMoveError(reader.readMessage());
			else
			if (field == 28)
				parseTablePlayers(reader.readMessage());
			else
			if (field == 14)
				parseCreateTableReply(reader.readMessage());
			else
			if (field == 16)
				parseFilterKeysType2(reader.readMessage());
			else
			if (field == 18)
				parseUpdateTableReply(reader.readMessage());
			else
			if (field == 20)
				parseEnterTableReply(reader.readMessage());
			else
			if (field == 22)
				parseLeaveTableReply(reader.readMessage());
			else
			if (field == 24)
				parseSitDownReply(reader.readMessage());
			else
			if (field == 50)
				parseSeatFlagReply(reader.readMessage());
			else
			if (field == 26)
				parseStartGameReply(reader.readMessage());
			else
			if (field == 30)
				parseBuyInReply(reader.readMessage());
			else
			if (field == 36)
				parseSavedGames(reader.readMessage());
			else
			if (field == 38)
				parseLoadGameReply(reader.readMessage());
			else
			if (field == 40)
				parseInviteReply(reader.readMessage());
			else
			if (field == 54)
				parseInvitationAnswerReply(reader.readMessage());
			else
			if (field == 42)
				parseKickReply(reader.readMessage());
			else
			if (field == 32)
				parseFilterKeys(reader.readMessage());
			else
			if (field == 34)
				parseFilterParams(reader.readMessage());
			else
			if (field == 44)
				parsePlayerOperationReply(reader.readMessage());
			else
			if (field == 46)
				parseSitDownTableReply(reader.readMessage());
			else
			if (field == 48)
				parseSessionParameterReply(reader.readMessage());
			else
			if (field == 52)
				parseTablePasswordReply(reader.readMessage());
			else
			if (field == 56)
				parseFilterKeysType3(reader.readMessage());
			else
			if (field == 58)
				parseQuickGameReply(reader.readMessage());
			else
			if (field == 60)
				parseNewGameReply(reader.readMessage());
			else
			if (field == 62)
				parseFindPlayerReply(reader.readMessage());
			else
			if (field == 64)
				parseSeatOperationReply(reader.readMessage());
			else
			if (field == 66)
				parsePlayerStateReply(reader.readMessage());
			else
			if (field == 68)
				parseTableClosed(reader.readMessage());
			else
			if (field == 70)
				parsePresenceGroups(reader.readMessage());
			else
				reader.skipField(tag);
		}

	}

	/**
	 * Field 1 is not required here: an empty or unrelated payload reaches onErrorResponse with a
	 * null response.
	 */
	private void parseStatus(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				// A repeated field 1 replaces the earlier value, so only the last response reaches
				// the listener.
				response.decode(rd.readMessage());
			}
			else
				rd.skipField(tag);
		}

		handler.onErrorResponse(response);
	}

	/**
	 * Requires field 1. Field 2 is consumed and dropped. Events are kept in arrival order, and
	 * the filter version is null when field 4 is absent.
	 */
	private void parseTableList(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean found = false;
		Vector entries = new Vector();
		Integer tlfVersion = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				found = true;
			}
			else
			if (field == 2)
				new Integer(rd.readInt32());
			else
			if (field == 3)
			{
				// Each field 3 adds one event, so a reply that lists three tables yields a
				// three-element array.
				GameEvent evt = new GameEvent();
				evt.decode(rd.readMessage());
				entries.addElement(evt);
			}
			else
			if (field == 4)
				tlfVersion = new Integer(rd.readInt32());
			else
				rd.skipField(tag);
		}

		if (!found)
			throw ProtoException.missingField();
		// The Vector is copied into a typed array so the listener gets GameEvent[] and not raw
		// Objects; zero events give a zero-length array.
		GameEvent arr[] = new GameEvent[entries.size()];
		for (int i = 0; i < entries.size(); i++)
			arr[i] = (GameEvent)entries.elementAt(i);

		handler.onTableList(response, arr, tlfVersion);
	}

	/**
	 * Requires field 1 and throws ProtoException otherwise; the event is null when field 2 is
	 * absent, and a repeated field 2 keeps only the last event.
	 */
	private void parseSingleEntry(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean found = false;
		GameEvent evt = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				found = true;
			}
			else
			if (field == 2)
			{
				evt = new GameEvent();
				evt.decode(rd.readMessage());
			}
			else
				rd.skipField(tag);
		}

		if (!found)
			throw ProtoException.missingField();
		handler.onTableEvent(response, evt);
	}

	/**
	 * Carries many kinds of table notifications in one message, with field 1 giving the kind; the
	 * listener receives every slot and must read the ones that kind uses. Single-valued fields
	 * keep the last occurrence, while field 9 adds one entry per occurrence.
	 */
	private void parseTableEvent(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		int type = 0;
		boolean hasType = false;
		Integer tableId = null;
		String title = null;
		Integer value = null;
		Long longValue = null;
		GameEvent gameEvent = null;
		DataBlock dataBlock = null;
		// The only repeated field in this message; it collects EntryRecord items in arrival order.
		Vector entries = new Vector();
		ChannelInfo player = null;
		Integer requestId = null;
		String message = null;
		int timerType = 0;
		byte gameData[] = null;
		Long extraValue = null;
		Record record = null;
		Integer index = null;

		String notificationText = null;

		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			switch (field)
			{
			case 1:
				// Read with readUInt32 and stored in a plain int, so its default of 0 cannot be
				// told apart from a sent 0; hasType records whether the field was present.
				type = rd.readUInt32();
				hasType = true;
				break;
			case 2:
				tableId = new Integer(rd.readInt32());
				break;
			case 3:
				title = rd.readString();
				break;
			case 4:
				value = new Integer(rd.readInt32());
				break;
			case 5:
				longValue = new Long(rd.readInt64());
				break;
			case 6:
				gameEvent = new GameEvent();
				gameEvent.decode(rd.readMessage());
				break;
			case 7:
				StatusInfo si = new StatusInfo();
				si.decode(rd.readMessage());
				break;
			case 8:
				dataBlock = new DataBlock();
				dataBlock.decode(rd.readMessage());
				break;
			case 9:
				EntryRecord rec = new EntryRecord();
				rec.decode(rd.readMessage());
				entries.addElement(rec);
				break;
			case 10:
				player = new ChannelInfo();
				player.decode(rd.readMessage());
				break;
			case 11:
				requestId = new Integer(rd.readInt32());
				break;
			case 12:
				message = rd.readString();
				break;
			case 13:
				timerType = rd.readUInt32();
				break;
			case 14:
				// Kept as the raw embedded bytes without decoding, unlike the other message-typed
				// fields here, so the listener decides how to read it.
				gameData = rd.readMessage();
				break;
			case 15:
				extraValue = new Long(rd.readInt64());
				break;
			case 16:
				record = new Record();
				record.decode(rd.readMessage());
				break;
			case 17:
				index = new Integer(rd.readInt32());
				break;
			case 19:
				notificationText = rd.readString();
				break;
			case 18:
				new Integer(rd.readInt32()); // field 18 is read and discarded
				break;
			default:
				rd.skipField(tag);
			}
		}

		// Only field 1 (type) sets the required flag, so a message without it throws even if
		// every other field is present. Once type is present, timerType stays 0 when field 13 is
		// absent, while the boxed fields stay null, so only those can tell "absent" from a sent
		// value.
		if (!hasType)
			throw ProtoException.missingField();

		// Zero field-9 entries give an empty array, never null.
		EntryRecord arr[] = new EntryRecord[entries.size()];
		for (int i = 0; i < entries.size(); i++)
			arr[i] = (EntryRecord)entries.elementAt(i);

		// Arguments are positional and several share a type (tableId, value, requestId and index
		// are all Integer, longValue and extraValue both Long), so reordering them would still
		// compile but deliver values to the wrong parameters.
		handler.onGameDataEvent(type, tableId, title, value, longValue, gameEvent, dataBlock, arr, player, requestId
				, message, timerType, gameData, extraValue, record, index, notificationText);
	}

	/**
	 * No required field. The response and table id are each null when absent.
	 */
	private void parseMoveError(byte data[])
		throws ProtoException
	{
		// Nothing throws for missing fields here; onMoveError is reached even for an empty
		// payload.
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		Integer tableId = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
			}
			else
			if (field == 2)
				tableId = new Integer(rd.readInt32());
			else
				rd.skipField(tag);
		}

		handler.onMoveError(response, tableId);
	}

	/**
	 * Requires field 1. Players are kept in arrival order, and the table id is null when field 3 is
	 * absent.
	 */
	private void parseTablePlayers(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean found = false;
		Vector players = new Vector();
		Integer tableId = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				found = true;
			}
			else
			if (field == 2)
			{
				// Each field 2 adds one decoded player, so repeated entries build up the list.
				ChannelInfo info = new ChannelInfo();
				info.decode(rd.readMessage());
				players.addElement(info);
			}
			else
			if (field == 3)
				tableId = new Integer(rd.readInt32());
			else
				rd.skipField(tag);
		}

		if (!found)
			throw ProtoException.missingField();
		// The array length equals the number of field-2 entries, which may be zero.
		ChannelInfo arr[] = new ChannelInfo[players.size()];
		for (int i = 0; i < players.size(); i++)
			arr[i] = (ChannelInfo)players.elementAt(i);

		handler.onPlayersResult(response, arr, tableId);
	}

	/**
	 * Requires field 1, else ProtoException; the event from field 2 is null when absent, and
	 * repeated occurrences of either field keep the last one.
	 */
	private void parseCreateTableReply(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean found = false;
		GameEvent event = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				found = true;
			}
			else
			if (field == 2)
			{
				event = new GameEvent();
				event.decode(rd.readMessage());
			}
			else
				rd.skipField(tag);
		}

		if (!found)
			throw ProtoException.missingField();
		// Called only after the full payload has been read and the response check has passed.
		handler.onCreateTableResponse(response, event);
	}

	/**
	 * Requires field 1. The keys array is empty, not null, when no field 2 arrives.
	 */
	private void parseFilterKeysType2(byte data[])
		throws ProtoException
	{
		// Keys keep arrival order, so the array index matches the order on the wire.
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean found = false;
		Vector keys = new Vector();
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				found = true;
			}
			else
			if (field == 2)
			{
				ScoreData key = new ScoreData();
				key.decode(rd.readMessage());
				keys.addElement(key);
			}
			else
				rd.skipField(tag);
		}

		if (!found)
			throw ProtoException.missingField();
		ScoreData arr[] = new ScoreData[keys.size()];
		for (int i = 0; i < keys.size(); i++)
			arr[i] = (ScoreData)keys.elementAt(i);

		handler.onFilterKeysType2(response, arr);
	}

	/**
	 * Same layout as parseCreateTableReply, required field 1 and optional event in field 2, but
	 * reported through onUpdateTableProfileResponse.
	 */
	private void parseUpdateTableReply(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean found = false;
		GameEvent event = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				found = true;
			}
			else
			if (field == 2)
			{
				event = new GameEvent();
				event.decode(rd.readMessage());
			}
			else
				rd.skipField(tag);
		}

		if (!found)
			throw ProtoException.missingField();
		handler.onUpdateTableProfileResponse(response, event);
	}

	/**
	 * Requires field 1; the event (field 2) and data block (field 3) are each null when absent,
	 * and either can arrive without the other.
	 */
	private void parseEnterTableReply(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean found = false;
		GameEvent event = null;
		DataBlock dataBlock = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				found = true;
			}
			else
			if (field == 2)
			{
				event = new GameEvent();
				event.decode(rd.readMessage());
			}
			else
			if (field == 3)
			{
				dataBlock = new DataBlock();
				dataBlock.decode(rd.readMessage());
			}
			else
				rd.skipField(tag);
		}

		if (!found)
			throw ProtoException.missingField();
		handler.onEnterTableResponse(response, event, dataBlock);
	}

	/**
	 * Requires field 1. The table id is null, not 0, when field 2 is absent.
	 */
	private void parseLeaveTableReply(byte data[])
		throws ProtoException
	{
		// The response is the only required field; the check below runs after the loop, so field
		// order on the wire does not matter.
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean found = false;
		Integer tableId = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				found = true;
			}
			else
			if (field == 2)
				tableId = new Integer(rd.readInt32());
			else
				rd.skipField(tag);
		}

		if (!found)
			throw ProtoException.missingField();
		handler.onLeaveTableResponse(response, tableId);
	}

	/**
	 * Requires field 1. Boxed types make every optional field three-state: active is null when
	 * field 4 is absent, and otherwise TRUE or FALSE as sent.
	 */
	private void parseSitDownReply(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean found = false;
		Integer tableId = null;
		Integer place = null;
		Boolean active = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				found = true;
			}
			else
			if (field == 2)
				tableId = new Integer(rd.readInt32());
			else
			if (field == 3)
				place = new Integer(rd.readInt32());
			else
			if (field == 4)
				active = new Boolean(rd.readBool());
			else
				rd.skipField(tag);
		}

		if (!found)
			throw ProtoException.missingField();
		handler.onSitDownResponse(response, tableId, place, active);
	}

	/**
	 * Requires field 1. Like parseSitDownReply, plus the optional boolean in field 5.
	 */
	private void parseSeatFlagReply(byte data[])
		throws ProtoException
	{
		// Reuses the sit-down field numbers 1 to 4 unchanged, so a listener can treat both replies
		// alike up to the extra flag.
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean found = false;
		Integer tableId = null;
		Integer place = null;
		Boolean active = null;
		Boolean animated = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				found = true;
			}
			else
			if (field == 2)
				tableId = new Integer(rd.readInt32());
			else
			if (field == 3)
				place = new Integer(rd.readInt32());
			else
			if (field == 4)
				active = new Boolean(rd.readBool());
			else
			if (field == 5)
				animated = new Boolean(rd.readBool());
			else
				rd.skipField(tag);
		}

		if (!found)
			throw ProtoException.missingField();
		handler.onSeatFlagResponse(response, tableId, place, active, animated);
	}

	/**
	 * Requires field 1. The table id is null when field 2 is absent.
	 */
	private void parseStartGameReply(byte data[])
		throws ProtoException
	{
		// The same layout as parseBuyInReply except for the callback it reaches.
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean found = false;
		Integer tableId = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				found = true;
			}
			else
			if (field == 2)
				tableId = new Integer(rd.readInt32());
			else
				rd.skipField(tag);
		}

		if (!found)
			throw ProtoException.missingField();
		handler.onStartGameResponse(response, tableId);
	}

	/**
	 * Requires field 1 and throws ProtoException without it; the table id is null, not 0, when
	 * field 2 is absent.
	 */
	private void parseBuyInReply(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean found = false;
		Integer tableId = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				found = true;
			}
			else
			if (field == 2)
				tableId = new Integer(rd.readInt32());
			else
				rd.skipField(tag);
		}

		if (!found)
			throw ProtoException.missingField();
		handler.onBuyInResponse(response, tableId);
	}

	/**
	 * Requires field 1; each field 2 is one DataBlock, and no field 2 gives an empty array rather
	 * than null.
	 */
	private void parseSavedGames(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean found = false;
		Vector list = new Vector();
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				found = true;
			}
			else
			if (field == 2)
			{
				DataBlock block = new DataBlock();
				block.decode(rd.readMessage());
				list.addElement(block);
			}
			else
				rd.skipField(tag);
		}

		if (!found)
			throw ProtoException.missingField();
		DataBlock arr[] = new DataBlock[list.size()];
		for (int i = 0; i < list.size(); i++)
			arr[i] = (DataBlock)list.elementAt(i);

		handler.onSavedGames(response, arr);
	}

	/**
	 * Only field 1 matters; it must appear or ProtoException is thrown, and every other field is
	 * skipped.
	 */
	private void parseLoadGameReply(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean found = false;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				found = true;
			}
			else
				rd.skipField(tag);
		}

		if (!found)
			throw ProtoException.missingField();
		handler.onLoadGameResponse(response);
	}

	/**
	 * Requires field 1; the nick is null when field 3 is absent.
	 */
	private void parseInviteReply(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean found = false;
		// Unlike the boxed optionals elsewhere, presence is a primitive that stays 0 when field 2
		// is absent, so the listener cannot tell a missing value from a sent 0.
		int presence = 0;
		String nick = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				found = true;
			}
			else
			if (field == 2)
				presence = rd.readSInt32();
			else
			if (field == 3)
				nick = rd.readString();
			else
			if (field == 4)
				new Integer(rd.readInt32());
			else
				rd.skipField(tag);
		}

		if (!found)
			throw ProtoException.missingField();
		handler.onInvitationMessage(response, presence, nick);
	}

	/**
	 * Requires field 1 and throws ProtoException without it; onInvitationAnswerResponse then
	 * receives only the response.
	 */
	private void parseInvitationAnswerReply(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean found = false;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				found = true;
			}
			else
			if (field == 2)
				new Integer(rd.readInt32());
			else
				rd.skipField(tag);
		}

		if (!found)
			throw ProtoException.missingField();
		handler.onInvitationAnswerResponse(response);
	}

	/**
	 * Requires field 1; the nick from field 2 is null when absent, and a repeated field 2 keeps
	 * the last string.
	 */
	private void parseKickReply(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean found = false;
		String nick = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				found = true;
			}
			else
			if (field == 2)
				nick = rd.readString();
			else
			if (field == 3)
				new Integer(rd.readInt32());
			else
				rd.skipField(tag);
		}

		if (!found)
			throw ProtoException.missingField();
		handler.onKickResponse(response, nick);
	}

	/**
	 * Field roles are swapped compared with most replies: keys are in field 1 and the required
	 * response in field 2, and the listener receives them in that order (keys, response).
	 */
	private void parseFilterKeys(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		Vector keys = new Vector();
		GameResponse response = null;
		boolean found = false;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				// Each field 1 adds one key, so the keys are kept in the order they arrive.
				ScoreData key = new ScoreData();
				key.decode(rd.readMessage());
				keys.addElement(key);
			}
			else
			if (field == 2)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				found = true;
			}
			else
				rd.skipField(tag);
		}

		if (!found)
			throw ProtoException.missingField();
		ScoreData arr[] = new ScoreData[keys.size()];
		for (int i = 0; i < keys.size(); i++)
			arr[i] = (ScoreData)keys.elementAt(i);

		handler.onFilterKeys(arr, response);
	}

	/**
	 * Same layout as parseFilterKeys, plus an optional int32 filter version in field 3 that is null
	 * when absent.
	 */
	private void parseFilterParams(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		Vector params = new Vector();
		GameResponse response = null;
		boolean found = false;
		Integer tlfVersion = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				// Parameters share the ScoreData type with parseFilterKeys, so the same decoder
				// serves both replies.
				ScoreData param = new ScoreData();
				param.decode(rd.readMessage());
				params.addElement(param);
			}
			else
			if (field == 2)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				found = true;
			}
			else
			if (field == 3)
				tlfVersion = new Integer(rd.readInt32());
			else
				rd.skipField(tag);
		}

		if (!found)
			throw ProtoException.missingField();
		ScoreData arr[] = new ScoreData[params.size()];
		for (int i = 0; i < params.size(); i++)
			arr[i] = (ScoreData)params.elementAt(i);

		handler.onFilterParams(arr, response, tlfVersion);
	}

	/**
	 * Requires field 1; every field 2 adds one ChannelInfo, and an absent list reaches
	 * onPlayerOperation as an empty array.
	 */
	private void parsePlayerOperationReply(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean found = false;
		Vector list = new Vector();
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				found = true;
			}
			else
			if (field == 2)
			{
				ChannelInfo info = new ChannelInfo();
				info.decode(rd.readMessage());
				list.addElement(info);
			}
			else
				rd.skipField(tag);
		}

		if (!found)
			throw ProtoException.missingField();
		ChannelInfo arr[] = new ChannelInfo[list.size()];
		for (int i = 0; i < list.size(); i++)
			arr[i] = (ChannelInfo)list.elementAt(i);

		handler.onPlayerOperation(response, arr);
	}

	/**
	 * Same field layout as parseSitDownReply (response, table id, index, flag), but reported
	 * through onSitDownTableResponse; field 1 is required.
	 */
	private void parseSitDownTableReply(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean found = false;
		Integer tableId = null;
		Integer index = null;
		Boolean flag = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				found = true;
			}
			else
			if (field == 2)
				tableId = new Integer(rd.readInt32());
			else
			if (field == 3)
				index = new Integer(rd.readInt32());
			else
			if (field == 4)
				flag = new Boolean(rd.readBool());
			else
				rd.skipField(tag);
		}

		if (!found)
			throw ProtoException.missingField();
		handler.onSitDownTableResponse(response, tableId, index, flag);
	}

	/**
	 * No required field: response, table id and parameter are each null when absent, so an empty
	 * payload gives three nulls.
	 */
	private void parseSessionParameterReply(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		Integer tableId = null;
		Record parameter = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
			}
			else
			if (field == 2)
				tableId = new Integer(rd.readInt32());
			else
			if (field == 3)
			{
				parameter = new Record();
				parameter.decode(rd.readMessage());
			}
			else
				rd.skipField(tag);
		}

		handler.onSessionParameterResponse(response, tableId, parameter);
	}

	private void parseTablePasswordReply(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		// The table id here is a Long read as int64, unlike the Integer table ids of the other
		// replies, so the listener's parameter type differs.
		Long tableId = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
			}
			else
			if (field == 2)
				tableId = new Long(rd.readInt64());
			else
				rd.skipField(tag);
		}

		// Reached even without field 1, so the listener must accept a null response.
		handler.onTablePasswordResponse(response, tableId);
	}

	/**
	 * Same layout as parseFilterKeysType2 but with no required check: a missing field 1 gives a
	 * null response with whatever keys arrived.
	 */
	private void parseFilterKeysType3(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		Vector keys = new Vector();
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
			}
			else
			if (field == 2)
			{
				ScoreData key = new ScoreData();
				key.decode(rd.readMessage());
				keys.addElement(key);
			}
			else
				rd.skipField(tag);
		}

		ScoreData arr[] = new ScoreData[keys.size()];
		for (int i = 0; i < keys.size(); i++)
			arr[i] = (ScoreData)keys.elementAt(i);

		handler.onFilterKeysType3(response, arr);
	}

	/**
	 * Has no required field; a payload without field 1 reaches the listener with a null response.
	 */
	private void parseQuickGameReply(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		for (; tag != 0; tag = rd.readTag())
			if (tag >>> 3 == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
			} else
			{
				rd.skipField(tag);
			}
			// The for body is only the if/else above, so this call runs once, after every tag has
			// been read, and not once per field.
			handler.onQuickGameResponse(response);
	}

	private static void parseNewGameReply(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		for (int tag = rd.readTag(); tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
				new GameResponse().decode(rd.readMessage());
			else
				rd.skipField(tag);
		}

	}

	/**
	 * Nothing is required: the response and nick may be null, and the events array is empty when
	 * no field 2 arrives.
	 */
	private void parseFindPlayerReply(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		Vector events = new Vector();
		String nick = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
			}
			else
			if (field == 2)
			{
				GameEvent evt = new GameEvent();
				evt.decode(rd.readMessage());
				events.addElement(evt);
			}
			else
			if (field == 3)
				nick = rd.readString();
			else
				rd.skipField(tag);
		}

		GameEvent arr[] = new GameEvent[events.size()];
		for (int i = 0; i < events.size(); i++)
			arr[i] = (GameEvent)events.elementAt(i);

		handler.onPlayersList(response, arr, nick);
	}

	/**
	 * Carries no GameResponse; the id from field 1 is the only value reported and is null when
	 * absent.
	 */
	private void parseSeatOperationReply(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		Integer id = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
				id = new Integer(rd.readInt32());
			else
			if (field == 2)
				new Integer(rd.readInt32());
			else
				rd.skipField(tag);
		}

		// With a repeated field 1, only the last id reaches onSeatResult.
		handler.onSeatResult(id);
	}

	/**
	 * Carries only player entries, with no response, so every field 1 becomes one ChannelInfo and
	 * all others are skipped.
	 */
	private void parsePlayerStateReply(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		Vector infos = new Vector();
		for (; tag != 0; tag = rd.readTag())
			if (tag >>> 3 == 1)
			{
				ChannelInfo info = new ChannelInfo();
				info.decode(rd.readMessage());
				infos.addElement(info);
			} else
			{
				rd.skipField(tag);
			}
			// Runs after the loop ends, as the for body is only the if/else above, so the array
			// holds every entry received.
			ChannelInfo arr[] = new ChannelInfo[infos.size()];
		for (int i = 0; i < infos.size(); i++)
			arr[i] = (ChannelInfo)infos.elementAt(i);

		handler.onPlayerStateEvent(arr);
	}

	/**
	 * The callback takes no arguments, but the payload is still read to the end first, so a
	 * ProtoException raised while reading it prevents onTableClosed from being called.
	 */
	private void parseTableClosed(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		for (int tag = rd.readTag(); tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
				new ChannelInfo().decode(rd.readMessage());
			else
				rd.skipField(tag);
		}

		handler.onTableClosed();
	}

	/**
	 * No required field; a null response is passed on, and each field 2 becomes one Group in
	 * arrival order.
	 */
	private void parsePresenceGroups(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		Vector list = new Vector();
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
			}
			else
			if (field == 2)
			{
				Group g = new Group();
				g.decode(rd.readMessage());
				list.addElement(g);
			}
			else
				rd.skipField(tag);
		}

		// Zero field-2 entries give a zero-length array, so onUsers never receives a null group
		// list.
		Group arr[] = new Group[list.size()];
		for (int i = 0; i < list.size(); i++)
			arr[i] = (Group)list.elementAt(i);

		handler.onUsers(response, arr);
	}

}
