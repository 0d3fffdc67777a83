/*
 * Registers one attachment type named "craftels" under the mod namespace that stores a CraftelMap
 * on each holder. The default comes from CraftelMap's no-argument constructor, and
 * CraftelMap.CODEC serializes it so the data is saved with the holder.
 */
package net.mcreator.craftels;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class CraftelAttachments {
  public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
      DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "craftels");

  public static final Supplier<AttachmentType<CraftelMap>> CRAFTELS =
      ATTACHMENT_TYPES.register(
          "craftels",
          () -> {
            // Typed supplier picks the no-argument constructor for the builder overload
            Supplier<CraftelMap> defaultSupplier = CraftelMap::new;
            return AttachmentType.builder(defaultSupplier)
                .serialize(CraftelMap.CODEC)
                .build();
          });
}
