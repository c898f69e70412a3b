/*
 * Holds pairs of Persian title and body strings for the in-app help showcases. Each pair explains
 * one screen action: selecting a server, remote or key; adding a remote or server; notifications;
 * key status; files; and editing servers and remotes. The fields are public static but not final,
 * so any code can reassign them at runtime. Because they are not compile-time constants, readers
 * see whatever value is current at the time of the read.
 */
package ir.nortatix.iremote.utility.constants;

public class HelpShowCasesString {
    public static String HOW_TO_SELECT_SERVER_TITLE = "انتخاب سرور";
    public static String HOW_TO_SELECT_SERVER_TEXT = "برای انتخاب سرور و مشاهده ی ریموت های آن کافیست نام سرور را لمس کنید .";

    public static String HOW_TO_SELECT_REMOTE_TITLE = "انتخاب ریموت";
    public static String HOW_TO_SELECT_REMOTE_TEXT = "برای انتخاب ریموت و مشاهده ی کلیدهای های آن کافیست نام ریموت را لمس کنید .";

    public static String HOW_TO_USE_KEY_TITLE = "استفاده کلید ها";
    public static String HOW_TO_USE_KEY_TEXT = "برای رکورد کلید یا استفاده از کلید کافیست نام کلید را لمس کنید .";

    public static String HOW_TO_ADD_REMOTE_TITLE = "ایجاد ریموت";
    public static String HOW_TO_ADD_REMOTE_TEXT = "با لمس این گزینه میتوانید برای سرور خود ریموت ایجاد کنید .";
    public static String HOW_TO_ADD_SERVER_TITLE = "ایجاد سرور";
    public static String HOW_TO_ADD_SERVER_TEXT = "با لمس این گزینه و انتخاب دستگاه خود از لیست مربوطه و وارد کردن اطلاعات آن شما می توانید سرور جدید را ایجاد کنید .";

    public static String HOW_TO_ENABLE_NOTIFICATION_TITLE = "دریافت اعلان";
    public static String HOW_TO_ENABLE_NOTIFICATION_TEXT = "با فعال کردن این گزینه میتوانید برای سرورهای در دسترس اعلان دریافت کنید .";

    public static String HOW_TO_SHOW_KEY_STATUS_TITLE = "نمایش وضعیت کلید ها";
    public static String HOW_TO_SHOW_KEY_STATUS_TEXT = "این متن نمایش دهنده ی این میباشد که این کلید آماده ی رکورد می باشد .";

    public static String HOW_TO_FILES_TITLE = "کار با فایل ها";
    /**
     * Concatenation builds one long text about exporting and importing files. Each joined piece
     * begins with a space, so the sentences stay separated.
     */
    public static String HOW_TO_FILES_TEXT = "از طریق این منو کار های استخراج و یا وارد کردن فایل انجام می شود" +
            " روند کار استخراج اینگونه است که با انتخاب سرور و ریموت های آن یک فایل با رمز خاص تولید میشود و در وارد کردن فایل از طریق آیکون سمت راست بالا فایل انتخاب میشود" +
            " و با وارد کردن رمز مربوط به آن فایل و لمس دکمه وارد کردن سرور موجود در فایل در گوشی شما قابل استفاده خواهد بود .";

    public static String HOW_TO_EDIT_SERVER_TITLE = "ویرایش سرور";
    /**
     * The text says that only the administrator can change the server's first and second
     * passwords.
     */
    public static String HOW_TO_EDIT_SERVER_TEXT = "با لمس این دکمه میتوان کارهای ویرایش سرور یا حذف سرور یا تغییر رمز اول و دوم سرور را انجام داد توجه داشته باشید که عمل تغییر رمزها فقط برای مدیر قابل انجام می باشد .";

    public static String HOW_TO_EDIT_REMOTE_TITLE = "ویرایش ریموت";
    public static String HOW_TO_EDIT_REMOTE_TEXT = "با لمس این گزینه میتوانید نام ریموت یا نام کلید های آن ریموت را ویرایش کنید یا میتوانید اقدام به حذف ریموت کنید .";
}
