// Replacement for the 7moor IM SDK, written from its callers: it keeps messages in memory and
// talks to no server.
package com.moor.imkf.db.dao;

import com.moor.imkf.model.entity.FromToMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The local message store, oldest first by when each message was first stored. */
public class MessageDao {

    private static MessageDao instance;

    private final Map<String, FromToMessage> messages = new LinkedHashMap<>();

    public static MessageDao getInstance() {
        if (instance == null) {
            instance = new MessageDao();
        }
        return instance;
    }

    public FromToMessage getMessageById(String id) {
        return messages.get(id);
    }

    public void deleteMsg(FromToMessage message) {
        if (message != null) {
            messages.remove(message._id);
        }
    }

    /** Stores the message, or replaces the one of the same id in its place. */
    public void save(FromToMessage message) {
        messages.put(message._id, message);
    }

    public List<FromToMessage> getNewestFirst() {
        List<FromToMessage> list = new ArrayList<>(messages.values());
        Collections.reverse(list);
        return list;
    }
}
