// Stand-in for the game's Player: a named entity that holds data attachments.
package net.minecraft.world.entity.player;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.neoforged.neoforge.attachment.AttachmentType;

public class Player {
    private final String name;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    private boolean removed;

    public Player(String name) {
        this.name = name;
    }

    public String getScoreboardName() {
        return name;
    }

    /**
     * Only discard makes a player not alive here; the game's check also needs health above zero.
     */
    public boolean isAlive() {
        return !removed;
    }

    public void discard() {
        removed = true;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.defaultValue().get());
    }

    public <T> void setData(AttachmentType<T> type, T data) {
        attachments.put(type, data);
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<T> getExistingData(AttachmentType<T> type) {
        return Optional.ofNullable((T) attachments.get(type));
    }
}
