/*
 * Draws a gear icon near the top-right corner of the creative or survival inventory and opens the
 * organizer screen when it is left-clicked. The render hook runs after the screen's own drawing,
 * and the click hook runs before the screen's own click handling. Both hooks use the same
 * visibility check and the same position helpers, so the icon and its clickable area move
 * together. A handled click replaces the current screen with the organizer, which receives the
 * inventory screen, and reports the click as consumed.
 */
package com.welroza.tab_organizer.mixin;

import com.welroza.tab_organizer.CreativeTabOrganizer;
import com.welroza.tab_organizer.client.config.ClientConfig;
import com.welroza.tab_organizer.client.screen.TabOrganizerScreen;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds an organizer button in the top-right corner of the creative and survival inventory UI,
 * each shown when enabled in the client config.
 *
 * <p>Clicking opens the Tab Organizer screen immediately.</p>
 */
@Mixin({CreativeModeInventoryScreen.class, InventoryScreen.class})
public abstract class CreativeModeInventoryScreenMixin extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
  @Unique
  private static final ResourceLocation TAB_ORGANIZER$GEAR_TEXTURE = CreativeTabOrganizer.id("textures/gui/organizer_gear.png");
  @Unique
  private static final int TAB_ORGANIZER$TEXTURE_SIZE = 28;
  @Unique
  private static final int TAB_ORGANIZER$RENDER_SIZE = 14;
  // Smaller than the 14-pixel drawn size; the click box starts 2 pixels right of and below the
  // icon, so it lines up with the icon's right and bottom edges.
  @Unique
  private static final int TAB_ORGANIZER$CLICK_SIZE = 12;

  /**
   * Required constructor for the AbstractContainerScreen base constructor.
   *
   * @param pMenu the menu
   * @param pPlayerInventory the player inventory
   * @param pTitle the title
   */
  protected CreativeModeInventoryScreenMixin(CreativeModeInventoryScreen.ItemPickerMenu pMenu, Inventory pPlayerInventory, Component pTitle) {
    super(pMenu, pPlayerInventory, pTitle);
  }

  @Inject(method = "render", at = @At("TAIL"))
  private void tabOrganizer$renderOrganizerButton(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
    if (!this.tabOrganizer$isButtonShown()) {
      return;
    }

    int x = this.tabOrganizer$getButtonX() - 2;
    int y = this.tabOrganizer$getButtonY() - 2;
    boolean hovered = this.tabOrganizer$isOverOrganizerButton(mouseX, mouseY);

    graphics.pose().pushPose();
    // Raises the icon in depth so it draws over whatever the screen has already rendered; the pop
    // below restores the pose.
    graphics.pose().translate(0.0F, 0.0F, 200.0F);
    // Scales the whole 28x28 texture down into a 14x14 square.
    graphics.blit(
        TAB_ORGANIZER$GEAR_TEXTURE,
        x,
        y,
        TAB_ORGANIZER$RENDER_SIZE,
        TAB_ORGANIZER$RENDER_SIZE,
        0.0F,
        0.0F,
        TAB_ORGANIZER$TEXTURE_SIZE,
        TAB_ORGANIZER$TEXTURE_SIZE,
        TAB_ORGANIZER$TEXTURE_SIZE,
        TAB_ORGANIZER$TEXTURE_SIZE
    );

    // The tooltip is drawn inside the raised pose, so it also sits above the screen's content.
    if (hovered) {
      graphics.renderComponentTooltip(this.font, List.of(Component.translatable("screen.tab_organizer.config.open_organizer")), mouseX, mouseY);
    }
    graphics.pose().popPose();
  }

  @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
  private void tabOrganizer$openOrganizerFromButton(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
    if (!this.tabOrganizer$isButtonShown()) {
      return;
    }

    // Only button 0, the left mouse button, opens the organizer; other buttons fall through to
    // normal handling.
    if (button != 0) {
      return;
    }

    if (!this.tabOrganizer$isOverOrganizerButton(mouseX, mouseY)) {
      return;
    }

    // Without a client instance, the click is left to the original handler.
    if (this.minecraft != null) {
      this.minecraft.setScreen(new TabOrganizerScreen(this));
      // Setting a return value on the cancellable callback skips the original mouseClicked.
      cir.setReturnValue(true);
    }
  }

  @Unique
  private boolean tabOrganizer$isButtonShown() {
    // The survival inventory has its own option.
    return ((Object) this instanceof InventoryScreen ? ClientConfig.SHOW_SURVIVAL_MENU_BUTTON : ClientConfig.SHOW_CREATIVE_MENU_BUTTON).get();
  }

  @Unique
  private int tabOrganizer$getButtonX() {
    // For example, leftPos 100 and imageWidth 195 give 100 + 195 - 14 - 5 = 276.
    return this.leftPos + this.imageWidth - TAB_ORGANIZER$RENDER_SIZE - 5;
  }

  @Unique
  private int tabOrganizer$getButtonY() {
    return this.topPos + 5;
  }

  @Unique
  private boolean tabOrganizer$isOverOrganizerButton(double mouseX, double mouseY) {
    int x = this.tabOrganizer$getButtonX();
    int y = this.tabOrganizer$getButtonY();
    // The bounds are half-open, so a 12-pixel box covers x to x + 11 inclusive.
    return mouseX >= x && mouseX < x + TAB_ORGANIZER$CLICK_SIZE && mouseY >= y && mouseY < y + TAB_ORGANIZER$CLICK_SIZE;
  }
}
