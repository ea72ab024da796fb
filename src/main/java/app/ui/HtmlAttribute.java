/*
 * Name and value of one parsed attribute, printed as name=value.
 */
package app.ui;

public final class HtmlAttribute
{
   public String name = "", value = "";

   public String toString()
   {
      return name + "=" + value;
   }
}
