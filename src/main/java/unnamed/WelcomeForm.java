/*
 * Shows the welcome title and text over a centered background image, with a continue footer. Any
 * key leaves the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WelcomeForm extends BaseCanvas {
  public WelcomeForm() {
    super(true);
    Image image = ImageCache.getImage(8);
    Style style = this.getStyle();
    style.margin[2] = 2;
    style.margin[0] = 2;
    style.margin[1] = 5;
    style.background.image = image;
    style.background.alignment = Graphics.HCENTER | Graphics.VCENTER;
    // center the background image
    style.padding[0] = style.padding[2] = Math.max(0, (this.getWidth() - image.getWidth()) / 2);
    style.padding[1] = style.padding[3] = Math.max(0, (this.getHeight() - image.getHeight()) / 2);
    TextBlock textBlock = new TextBlock(this);
    textBlock.setColor(5392456);
    textBlock.addText(Localization.translate("main.screens.WelcomeTitle"), 1, Fonts.titleFont);
    textBlock.addText(" ");
    textBlock.addText(Localization.translate("main.screens.WelcomeText"));
    this.appendItem(textBlock);
    TwoLabelItem continueItem = new TwoLabelItem(this);
    continueItem.setRightText(Localization.translate("main.screens.WelcomeContinue"));
    BackgroundHolder holder = continueItem.style;
    holder.textColor = 16777215;
    holder.background.image = ImageCache.getImage(3);
    holder.background.fillColor = 542308;
    this.setFooter(continueItem);
  }

  public final void handleKey(int keyCode) {
    // Every key, whatever its code, hands control on through ChatApp.screenShown.
    ChatApp.screenShown(this);
  }

  /**
   * Selection does nothing here; only a key press leaves this screen.
   */
  public final void onItemSelected(Item2 item) {
  }
}
