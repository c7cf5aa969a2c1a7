package unnamed;

import java.util.Vector;

/**
 * Sits between a Connection and a MessageListener. Outgoing data is wrapped in a protobuf envelope
 * and sent on the connection. Incoming envelopes are split by field number, decoded, and passed to
 * the handler through one callback per message kind. Parsing is protobuf style throughout: each
 * tag is (fieldNumber << 3) | wireType, and a tag of 0 ends the loop. Fields can arrive in any
 * order. A repeated singular field keeps its last value, and repeated message fields keep their
 * arrival order.
 */
public final class RequestDispatcher
{
	private MessageListener handler;
	private Connection connection;
	public RequestDispatcher(Connection connection, MessageListener handler)
	{
		this.handler = handler;
		this.connection = connection;
	}

	/**
	 * Wraps data as length-delimited field n of a fresh envelope. The receiver reads it with the
	 * same tag >>> 3 rule used in dispatch.
	 */
	public final void send(int n, byte data[])
	{
		ProtoWriter w = ProtoWriter.create(); 
		w.writeMessage(n, data); 
		connection.send(this, w.toByteArray());
	}

	/**
	 * Any null argument is left out of the message entirely. Each record becomes its own field-2
	 * entry, in array order, so a null element in records throws here. The result goes out as
	 * envelope field 57.
	 */
	public final void sendBatch(Integer v, Record records[], Integer q)
	{
		ProtoWriter w = ProtoWriter.create();
		if (v != null)
			w.writeInt(1, v); 
		if (records != null)
			for (int i = 0; i < records.length; i++)
				w.writeMessage(2, records[i].encode()); 
		if (q != null)
			w.writeInt(3, q);
		send(57, w.toByteArray());
	}
	public final void dispatch(byte data[])
		throws ProtoException
	{
		// Each envelope field is handled as soon as it is read. If a later field throws, the
		// handler calls already made for earlier fields stay in effect.
		ProtoReader reader =  ProtoReader.wrap(data);
		for (int tag = reader.readTag(); tag != 0; tag = reader.readTag())
		{
			// The unsigned shift drops the 3 wire-type bits and leaves the field number. For
			// example, tag 0x12 (18) gives field 2 with wire type 2, and tag 0xA2 0x01 (162) gives
			// field 20. Unknown numbers fall through to skipField, which needs the whole tag so it
			// can use the wire type to know how much to skip.
			int field = tag >>> 3;
			if (field == 2)
			{
				byte subPayload[] = reader.readMessage();
				ProtoReader subReader = ProtoReader.wrap(subPayload);
				int subTag = subReader.readTag();
				GameResponse response = null;
				boolean hasResponse = false;
				// Each block id (sub-field 2) and event id (sub-field 3) is one int32 per tag,
				// kept in arrival order. Zero ids give empty arrays, not null.
				Vector blockIds = new Vector();
				Vector eventIds = new Vector();
				for (; subTag != 0; subTag = subReader.readTag())
				{
					int subField = subTag >>> 3;
					if (subField == 1)
					{
						response = new GameResponse();
						response.decode(subReader.readMessage());
						hasResponse = true;
					}
					else
					if (subField == 2)
						blockIds.addElement(new Integer(subReader.readInt32()));
					else
					if (subField == 3)
						eventIds.addElement(new Integer(subReader.readInt32()));
					else
						subReader.skipField(subTag);
				}

				// Field 1 is required. The check waits until the loop ends, so the response may
				// come after the id lists. An envelope field 2 without it fails the whole
				// dispatch, and no handler call is made for it.
				if (!hasResponse)
					throw ProtoException.missingField();
				int blockArray[] = new int[blockIds.size()];
				for (int k = 0; k < blockArray.length; k++)
					blockArray[k] = ((Integer)blockIds.elementAt(k)).intValue();

				int eventArray[] = new int[eventIds.size()];
				for (int k = 0; k < eventArray.length; k++)
					eventArray[k] = ((Integer)eventIds.elementAt(k)).intValue();

				handler.onAuthResponse(response, blockArray, eventArray);
			}
			else
			if (field == 4)
				parseStatus(reader.readMessage());
			else
			if (field == 10)
				parseEntriesList(reader.readMessage());
			else
			if (field == 12)
				parseSingleEntry(reader.readMessage());
			else
			if (field == 5)
				parseFullRecord(reader.readMessage());
			else
			if (field == 7)
				parseIdReply(reader.readMessage());
			else
			if (field == 28)
				parseChannels(reader.readMessage());
			else
			if (field == 14)
				parseEntryUpdate(reader.readMessage());
			else
			if (field == 16)
				parseSlots(reader.readMessage());
			else
			if (field == 18)
				parseEntryRemove(reader.readMessage());
			else
			if (field == 20)
				parseEntryWithData(reader.readMessage());
			else
			if (field == 22)
				parseCount(reader.readMessage());
			else
			if (field == 24)
				parseFlags4(reader.readMessage());
			else
			if (field == 50)
				parseFlags5(reader.readMessage());
			else
			if (field == 26)
				parseIndex(reader.readMessage());
			else
			if (field == 30)
				parseLevel(reader.readMessage());
			else
			if (field == 36)
				parseGroups(reader.readMessage());
			else
			if (field == 38)
				parseEmptyAck(reader.readMessage());
			else
			if (field == 40)
				parseNamedValue(reader.readMessage());
			else
			if (field == 54)
				parseNoBody(reader.readMessage());
			else
			if (field == 42)
				parseNamedRef(reader.readMessage());
			else
			if (field == 32)
				parseSlotsThenHeader(reader.readMessage());
			else
			if (field == 34)
				parseSlotsWithIndex(reader.readMessage());
			else
			if (field == 44)
				parseChannelList(reader.readMessage());
			else
			if (field == 46)
				parseFlagsB(reader.readMessage());
			else
			if (field == 48)
				parseRecordRef(reader.readMessage());
			else
			if (field == 52)
				parseLong(reader.readMessage());
			else
			if (field == 56)
				parseSlotList(reader.readMessage());
			else
			if (field == 58)
				parseBare(reader.readMessage());
			else
			if (field == 60)
				parseEmpty(reader.readMessage());
			else
			if (field == 62)
				parseEntriesNamed(reader.readMessage());
			else
			if (field == 64)
				parseSingleId(reader.readMessage());
			else
			if (field == 66)
				parseEntryList(reader.readMessage());
			else
			if (field == 68)
				parseNotify(reader.readMessage());
			else
			if (field == 70)
				parseGroupList(reader.readMessage());
			else
				reader.skipField(tag);
		}

	}

	/**
	 * Unlike most replies, field 1 is not required here. The handler gets a null response when it
	 * is missing.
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
				response.decode(rd.readMessage());
			}
			else
				rd.skipField(tag);
		}

		handler.onErrorResponse(response);
	}

	/**
	 * Requires field 1. Field 2 is consumed and dropped. Events are kept in arrival order, and
	 * count is null when field 4 is absent.
	 */
	private void parseEntriesList(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean found = false;
		Vector entries = new Vector();
		Integer count = null;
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
				GameEvent evt = new GameEvent();
				evt.decode(rd.readMessage());
				entries.addElement(evt);
			}
			else
			if (field == 4)
				count = new Integer(rd.readInt32());
			else
				rd.skipField(tag);
		}

		if (!found)
			throw ProtoException.missingField();
		GameEvent arr[] = new GameEvent[entries.size()];
		for (int i = 0; i < entries.size(); i++)
			arr[i] = (GameEvent)entries.elementAt(i);

		handler.onTableList(response, arr, count);
	}

	/**
	 * Requires field 1. The event is null when field 2 is absent.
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

	private void parseFullRecord(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		int status = 0;
		boolean err = false;
		Integer eventId = null;
		String name = null;
		Integer subtype = null;
		Long ts = null;
		GameEvent evt = null;
		DataBlock block = null;
		Vector entries = new Vector();
		ChannelInfo chInfo = null;
		Integer chSubId = null;
		String token = null;
		int price = 0;
		byte sig[] = null;
		Long expiry = null;
		Record player = null;
		Integer paymentFlag = null;

		String error_code = null;

		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			// Case order does not matter, because each tag is matched by number. Field 18 is still
			// read as an int32 so the reader moves past it.
			switch (field)
			{
			case 1:
				status = rd.readUInt32();
				err = true;
				break;
			case 2:
				eventId = new Integer(rd.readInt32());
				break;
			case 3:
				name = rd.readString();
				break;
			case 4:
				subtype = new Integer(rd.readInt32());
				break;
			case 5:
				ts = new Long(rd.readInt64());
				break;
			case 6:
				evt = new GameEvent();
				evt.decode(rd.readMessage());
				break;
			case 7:
				StatusInfo si = new StatusInfo();
				si.decode(rd.readMessage());
				break;
			case 8:
				block = new DataBlock();
				block.decode(rd.readMessage());
				break;
			case 9:
				EntryRecord rec = new EntryRecord();
				rec.decode(rd.readMessage());
				entries.addElement(rec);
				break;
			case 10:
				chInfo = new ChannelInfo();
				chInfo.decode(rd.readMessage());
				break;
			case 11:
				chSubId = new Integer(rd.readInt32());
				break;
			case 12:
				token = rd.readString();
				break;
			case 13:
				price = rd.readUInt32();
				break;
			case 14:
				sig = rd.readMessage();
				break;
			case 15:
				expiry = new Long(rd.readInt64());
				break;
			case 16:
				player = new Record();
				player.decode(rd.readMessage());
				break;
			case 17:
				paymentFlag = new Integer(rd.readInt32());
				break;
			case 19:
				error_code = rd.readString();
				break;
			case 18:
				new Integer(rd.readInt32()); // field 18 is read and discarded
				break;
			default:
				rd.skipField(tag);
			}
		}

		// Only field 1 (status) sets the required flag, so a message without it throws even if
		// every other field is present. Once status is present, price stays 0 when field 13 is
		// absent, while the boxed fields stay null, so only those can tell "absent" from a sent
		// value.
		if (!err)
			throw ProtoException.missingField();

		EntryRecord arr[] = new EntryRecord[entries.size()];
		for (int i = 0; i < entries.size(); i++)
			arr[i] = (EntryRecord)entries.elementAt(i);

		handler.onGameDataEvent(status, eventId, name, subtype, ts, evt, block, arr, chInfo, chSubId
				, token, price, sig, expiry, player, paymentFlag, error_code);
	}

	/**
	 * No required field. The response and index are each null when absent.
	 */
	private void parseIdReply(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		Integer index = null;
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
				index = new Integer(rd.readInt32());
			else
				rd.skipField(tag);
		}

		handler.onIdResponse(response, index);
	}

	/**
	 * Requires field 1. Channel infos are kept in arrival order, and count is null when field 3 is
	 * absent.
	 */
	private void parseChannels(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean found = false;
		Vector infos = new Vector();
		Integer count = null;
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
				infos.addElement(info);
			}
			else
			if (field == 3)
				count = new Integer(rd.readInt32());
			else
				rd.skipField(tag);
		}

		if (!found)
			throw ProtoException.missingField();
		ChannelInfo arr[] = new ChannelInfo[infos.size()];
		for (int i = 0; i < infos.size(); i++)
			arr[i] = (ChannelInfo)infos.elementAt(i);

		handler.onPlayersResult(response, arr, count);
	}

	/**
	 * Requires field 1. The event passed on is null when field 2 is absent.
	 */
	private void parseEntryUpdate(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean err = false;
		GameEvent old = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				err = true;
			}
			else
			if (field == 2)
			{
				old = new GameEvent();
				old.decode(rd.readMessage());
			}
			else
				rd.skipField(tag);
		}

		if (!err)
			throw ProtoException.missingField();
		handler.onGameEvent(response, old);
	}

	/**
	 * Requires field 1. The scores array is empty, not null, when no field 2 arrives.
	 */
	private void parseSlots(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean found = false;
		Vector items = new Vector();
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
				ScoreData si = new ScoreData();
				si.decode(rd.readMessage());
				items.addElement(si);
			}
			else
				rd.skipField(tag);
		}

		if (!found)
			throw ProtoException.missingField();
		ScoreData arr[] = new ScoreData[items.size()];
		for (int i = 0; i < items.size(); i++)
			arr[i] = (ScoreData)items.elementAt(i);

		handler.onScoreList(response, arr);
	}

	/**
	 * Requires field 1. The removed event is null when field 2 is absent.
	 */
	private void parseEntryRemove(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean err = false;
		GameEvent removed = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				err = true;
			}
			else
			if (field == 2)
			{
				removed = new GameEvent();
				removed.decode(rd.readMessage());
			}
			else
				rd.skipField(tag);
		}

		if (!err)
			throw ProtoException.missingField();
		handler.onSeResult(response, removed);
	}

	/**
	 * Requires field 1. The event and the data block are each null when their field is absent.
	 */
	private void parseEntryWithData(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean err = false;
		GameEvent added = null;
		DataBlock extra = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				err = true;
			}
			else
			if (field == 2)
			{
				added = new GameEvent();
				added.decode(rd.readMessage());
			}
			else
			if (field == 3)
			{
				extra = new DataBlock();
				extra.decode(rd.readMessage());
			}
			else
				rd.skipField(tag);
		}

		if (!err)
			throw ProtoException.missingField();
		handler.onGameRoomEvent(response, added, extra);
	}

	/**
	 * Requires field 1. Count is null, not 0, when field 2 is absent.
	 */
	private void parseCount(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean err = false;
		Integer count = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				err = true;
			}
			else
			if (field == 2)
				count = new Integer(rd.readInt32());
			else
				rd.skipField(tag);
		}

		if (!err)
			throw ProtoException.missingField();
		handler.onResultWithId(response, count);
	}

	/**
	 * Requires field 1. Each of the three optional values is null when its field is absent.
	 */
	private void parseFlags4(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean err = false;
		Integer level = null;
		Integer channel = null;
		Boolean active = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				err = true;
			}
			else
			if (field == 2)
				level = new Integer(rd.readInt32());
			else
			if (field == 3)
				channel = new Integer(rd.readInt32());
			else
			if (field == 4)
				active = new Boolean(rd.readBool());
			else
				rd.skipField(tag);
		}

		if (!err)
			throw ProtoException.missingField();
		handler.onFlaggedResult(response, level, channel, active);
	}

	/**
	 * Requires field 1. Like parseFlags4, plus the optional boolean in field 5.
	 */
	private void parseFlags5(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean err = false;
		Integer tier = null;
		Integer channel = null;
		Boolean active = null;
		Boolean premium = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				err = true;
			}
			else
			if (field == 2)
				tier = new Integer(rd.readInt32());
			else
			if (field == 3)
				channel = new Integer(rd.readInt32());
			else
			if (field == 4)
				active = new Boolean(rd.readBool());
			else
			if (field == 5)
				premium = new Boolean(rd.readBool());
			else
				rd.skipField(tag);
		}

		if (!err)
			throw ProtoException.missingField();
		handler.onDoubleFlaggedResult(response, tier, channel, active, premium);
	}

	/**
	 * Requires field 1. Slot is null when field 2 is absent.
	 */
	private void parseIndex(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean err = false;
		Integer slot = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				err = true;
			}
			else
			if (field == 2)
				slot = new Integer(rd.readInt32());
			else
				rd.skipField(tag);
		}

		if (!err)
			throw ProtoException.missingField();
		handler.onTableResult(response, slot);
	}

	/**
	 * Requires field 1. The value is null when field 2 is absent.
	 */
	private void parseLevel(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean err = false;
		Integer value = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				err = true;
			}
			else
			if (field == 2)
				value = new Integer(rd.readInt32());
			else
				rd.skipField(tag);
		}

		if (!err)
			throw ProtoException.missingField();
		handler.onIdResult(response, value);
	}

	/**
	 * Requires field 1. Blocks are kept in arrival order.
	 */
	private void parseGroups(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean err = false;
		Vector list = new Vector();
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				err = true;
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

		if (!err)
			throw ProtoException.missingField();
		DataBlock arr[] = new DataBlock[list.size()];
		for (int i = 0; i < list.size(); i++)
			arr[i] = (DataBlock)list.elementAt(i);

		handler.onRoomList(response, arr);
	}

	/**
	 * Requires field 1 and carries nothing else to the handler.
	 */
	private void parseEmptyAck(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean err = false;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				err = true;
			}
			else
				rd.skipField(tag);
		}

		if (!err)
			throw ProtoException.missingField();
		handler.onCloseResponse(response);
	}

	/**
	 * Requires field 1. Field 4 is consumed and dropped, and the name is null when field 3 is
	 * absent.
	 */
	private void parseNamedValue(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean err = false;
		int value = 0;
		String name = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				err = true;
			}
			else
			if (field == 2)
				value = rd.readSInt32();
			else
			if (field == 3)
				name = rd.readString();
			else
			if (field == 4)
				new Integer(rd.readInt32());
			else
				rd.skipField(tag);
		}

		if (!err)
			throw ProtoException.missingField();
		handler.onInvitationMessage(response, value, name);
	}

	/**
	 * Requires field 1. Field 2 is consumed and dropped.
	 */
	private void parseNoBody(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean err = false;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				err = true;
			}
			else
			if (field == 2)
				new Integer(rd.readInt32());
			else
				rd.skipField(tag);
		}

		if (!err)
			throw ProtoException.missingField();
		handler.onUnsubscribeResponse(response);
	}

	/**
	 * Requires field 1. Field 3 is consumed and dropped, and the name is null when field 2 is
	 * absent.
	 */
	private void parseNamedRef(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean err = false;
		String name = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				err = true;
			}
			else
			if (field == 2)
				name = rd.readString();
			else
			if (field == 3)
				new Integer(rd.readInt32());
			else
				rd.skipField(tag);
		}

		if (!err)
			throw ProtoException.missingField();
		handler.onStringResponse(response, name);
	}

	/**
	 * The field order is swapped compared with the other list replies. Scores are field 1 and the
	 * required response is field 2, and the handler takes them in that order.
	 */
	private void parseSlotsThenHeader(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		Vector slots = new Vector();
		GameResponse response = null;
		boolean err = false;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				ScoreData si = new ScoreData();
				si.decode(rd.readMessage());
				slots.addElement(si);
			}
			else
			if (field == 2)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				err = true;
			}
			else
				rd.skipField(tag);
		}

		if (!err)
			throw ProtoException.missingField();
		ScoreData arr[] = new ScoreData[slots.size()];
		for (int i = 0; i < slots.size(); i++)
			arr[i] = (ScoreData)slots.elementAt(i);

		handler.onScores(arr, response);
	}

	/**
	 * Same layout as parseSlotsThenHeader, plus an optional int32 index in field 3 that is null
	 * when absent.
	 */
	private void parseSlotsWithIndex(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		Vector items = new Vector();
		GameResponse response = null;
		boolean err = false;
		Integer idx = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				ScoreData si = new ScoreData();
				si.decode(rd.readMessage());
				items.addElement(si);
			}
			else
			if (field == 2)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				err = true;
			}
			else
			if (field == 3)
				idx = new Integer(rd.readInt32());
			else
				rd.skipField(tag);
		}

		if (!err)
			throw ProtoException.missingField();
		ScoreData arr[] = new ScoreData[items.size()];
		for (int i = 0; i < items.size(); i++)
			arr[i] = (ScoreData)items.elementAt(i);

		handler.onScoresWithId(arr, response, idx);
	}

	/**
	 * Requires field 1. Channel infos are kept in arrival order.
	 */
	private void parseChannelList(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean err = false;
		Vector list = new Vector();
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				err = true;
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

		if (!err)
			throw ProtoException.missingField();
		ChannelInfo arr[] = new ChannelInfo[list.size()];
		for (int i = 0; i < list.size(); i++)
			arr[i] = (ChannelInfo)list.elementAt(i);

		handler.onPlayerOperation(response, arr);
	}

	/**
	 * Requires field 1. Each optional value is null when its field is absent.
	 */
	private void parseFlagsB(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		boolean err = false;
		Integer first = null;
		Integer second = null;
		Boolean flag = null;
		for (; tag != 0; tag = rd.readTag())
		{
			int field = tag >>> 3;
			if (field == 1)
			{
				response = new GameResponse();
				response.decode(rd.readMessage());
				err = true;
			}
			else
			if (field == 2)
				first = new Integer(rd.readInt32());
			else
			if (field == 3)
				second = new Integer(rd.readInt32());
			else
			if (field == 4)
				flag = new Boolean(rd.readBool());
			else
				rd.skipField(tag);
		}

		if (!err)
			throw ProtoException.missingField();
		handler.onFlaggedResponse(response, first, second, flag);
	}

	/**
	 * No required field. The handler can get null for any of the three values.
	 */
	private void parseRecordRef(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		Integer hand = null;
		Record rec = null;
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
				hand = new Integer(rd.readInt32());
			else
			if (field == 3)
			{
				rec = new Record();
				rec.decode(rd.readMessage());
			}
			else
				rd.skipField(tag);
		}

		handler.onTableInfoResult(response, hand, rec);
	}

	/**
	 * No required field. The value is null when field 2 is absent.
	 */
	private void parseLong(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		Long value = null;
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
				value = new Long(rd.readInt64());
			else
				rd.skipField(tag);
		}

		handler.onLongResult(response, value);
	}

	/**
	 * No required field. The handler gets a null response and possibly an empty array.
	 */
	private void parseSlotList(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		Vector slots = new Vector();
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
				ScoreData si = new ScoreData();
				si.decode(rd.readMessage());
				slots.addElement(si);
			}
			else
				rd.skipField(tag);
		}

		ScoreData arr[] = new ScoreData[slots.size()];
		for (int i = 0; i < slots.size(); i++)
			arr[i] = (ScoreData)slots.elementAt(i);

		handler.onScoreListAlt(response, arr);
	}

	private void parseBare(byte data[])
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
			// The for loop's body is only the if/else above, so this call runs once after every
			// field is read. It does not run per field. The response is null if field 1 never
			// came.
			handler.onErrorResponseLocal(response);
	}

	private static void parseEmpty(byte data[])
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
	 * No required field. The response and name may be null, and the array may be empty.
	 */
	private void parseEntriesNamed(byte data[])
		throws ProtoException
	{
		ProtoReader rd =  ProtoReader.wrap(data);
		int tag = rd.readTag();
		GameResponse response = null;
		Vector events = new Vector();
		String name = null;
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
				name = rd.readString();
			else
				rd.skipField(tag);
		}

		GameEvent arr[] = new GameEvent[events.size()];
		for (int i = 0; i < events.size(); i++)
			arr[i] = (GameEvent)events.elementAt(i);

		handler.onPlayersList(response, arr, name);
	}

	/**
	 * Field 2 is read as an int32 only to move past it. The id is null when field 1 is absent.
	 */
	private void parseSingleId(byte data[])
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

		handler.onSeatResult(id);
	}

	/**
	 * No required field. Only field 1 entries are collected.
	 */
	private void parseEntryList(byte data[])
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
			// This runs once after the loop, because the loop body is only the if/else. The array
			// is empty, never null, when no field 1 arrived.
			ChannelInfo arr[] = new ChannelInfo[infos.size()];
		for (int i = 0; i < infos.size(); i++)
			arr[i] = (ChannelInfo)infos.elementAt(i);

		handler.onPlayerStateEvent(arr);
	}

	/**
	 * Field 1 is decoded but not passed on, so the handler only learns that the message arrived.
	 */
	private void parseNotify(byte data[])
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
	 * No required field. Groups are passed in arrival order, as an empty array when there are
	 * none.
	 */
	private void parseGroupList(byte data[])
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

		Group arr[] = new Group[list.size()];
		for (int i = 0; i < list.size(); i++)
			arr[i] = (Group)list.elementAt(i);

		handler.onUsers(response, arr);
	}

}
