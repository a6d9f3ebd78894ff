/*
 * Sends a status email when a running item starts or ends. willExecute decides whether this start
 * or end event should send anything. execute then picks a localized subject and body from a
 * resource bundle and fills their placeholders with the item name, the top-level flow name,
 * formatted times, status text and exit code. It hands a plain-text and HTML message to the flow
 * manager's mail service. Recipients, sender, time zone and locale go to and from XML attributes
 * through injectXML and processAction, with lists joined by semicolons, while the subject and body
 * fields are cleared by willExecute and filled by execute.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.svcs.mail.client.Mail;
import com.ralnoro.svcs.mail.client.MailAddress;
import com.ralnoro.svcs.mail.client.MailServiceInterface;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EmailItemStatusAction extends AssociatedAction
{
    /**
     * Element name that serialize creates; the other tags below are attribute names written on
     * that element.
     */
    public static final String XML_EmailStatus_Tag = "EmailStatusAction";
    public static final String XML_FromEmail_Tag = "FromEmail";
    public static final String XML_ToEmailRecipients_Tag = "ToEmailRecipients";
    public static final String XML_CCEmailRecipients_Tag = "CCEmailRecipients";
    public static final String XML_Locale_Tag = "Locale";
    public static final String XML_TimeZone_Tag = "TimeZoneID";

    /**
     * Addresses keep insertion order, and equals compares them position by position, so the same
     * addresses in a different order make two actions unequal.
     */
    protected List<String> mToAddresses = new ArrayList<String>();
    protected List<String> mCCAddresses = new ArrayList<String>();
    
    protected String mFromAddress = "";
    protected String mTimeZoneID = "";
    /**
     * Starts as the JVM default locale; it selects both the resource bundle and the date format
     * used in execute.
     */
    protected Locale mLocale = Locale.getDefault();
    /**
     * Not written to XML; willExecute clears it and execute rebuilds it for each send.
     */
    protected transient String mEmailBody = "";
    protected transient String mEmailSubject = "";
    /**
     * Separates addresses in both recipient attributes and also the language, country and variant
     * parts of the locale attribute.
     */
    private static final String RecipientSeparator = ";";

    public EmailItemStatusAction(boolean onItemStart)
    {
        super(onItemStart);
    }
    public EmailItemStatusAction(RunItemExitCodeDependency dep)
    {
        super(dep);
    }
    public EmailItemStatusAction(RunItemStatusDependency dep)
    {
        super(dep);
    }
    @Override
    public AssociatedAction copy()
    {
        // The copy gets the same start-or-end flag, and its address lists are new lists filled by
        // appending, so later changes to one action's lists do not reach the other.
        EmailItemStatusAction emailAction = new EmailItemStatusAction(mAtItemStart);
        emailAction.mEmailBody = mEmailBody;
        emailAction.mEmailSubject = mEmailSubject;
        emailAction.addToAddresses(mToAddresses);
        emailAction.addCCAddresses(mCCAddresses);
        emailAction.mFromAddress = mFromAddress;
        emailAction.mLocale = mLocale;
        emailAction.mTimeZoneID = mTimeZoneID;
        emailAction.copyFrom(this);
        return emailAction;
    }

    /**
     * Appends without removing duplicates; passing a null list makes ArrayList.addAll throw
     * NullPointerException.
     */
    public void addCCAddresses(List<String> addresses)
    {
        mCCAddresses.addAll(addresses);
    }
    public void addToAddresses(List<String> addresses)
    {
        mToAddresses.addAll(addresses);
    }
    /**
     * Null keeps the previous sender, but an empty string replaces it, which is what processAction
     * passes when the FromEmail attribute is absent.
     */
    public void setFromAddress(String address)
    {
        if (address != null)
        {
            mFromAddress = address;
        }
    }
    public void setLocale(Locale locale)
    {
        if (locale != null)
        {
            mLocale = locale;
        }
    }
    public void setTimeZoneID(String id)
    {
        if (id != null)
        {
            mTimeZoneID = id;
        }
    }
    
    @Override
    public boolean willExecute(RunningItem item, boolean itemStarting)
    {
        // Cleared before any check, so a refused send never leaves the text of an earlier message
        // behind.
        mEmailBody = "";
        mEmailSubject = "";

        // Each action answers only one event: a start action only the start call, an end action
        // only the end call.
        if(itemStarting != mAtItemStart)
        {
            return false;
        }
        if (mAtItemStart)
        {
            return true; // Unconditional send for item start
        }
        
        // An end action with no condition always sends.
        if (mCondition == null)
            return true;
        
        
        // The condition is pointed at the current item before it is evaluated against the flow
        // manager and the current time.
        mCondition.setDependentItem(item);
        
        // 56 is the result code for a condition that is satisfied now
        boolean sendEmail = (mCondition.canExecute(item.getFlowManager(), Calendar.getInstance(), null, null, null,false) == 56);
        return sendEmail;
    }
    @Override
    public void execute(RunningItem item, boolean itemStarting)
    {
        // Without a configured mail service the send is skipped and only a FINE message is logged;
        // no exception reaches the caller.
        MailServiceInterface msi = item.getFlowManager().getMailService();
        if(msi == null)
        {
            item.getFlowManager().getLogger().logMessage(Level.FINE, "Warning: MailService not configured. Notification email cannot be sent.");
            return;
        }

        // Full date and time style in the action's locale; with no time zone ID the formatter
        // keeps the JVM default zone, and an unknown ID makes TimeZone.getTimeZone fall back to
        // GMT.
        DateFormat format = SimpleDateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, mLocale);
        if (mTimeZoneID != null && mTimeZoneID.length() > 0)
        {
            format.setTimeZone(TimeZone.getTimeZone(mTimeZoneID));
        }
        // The flow name is the name of the top level parent
        RunningItem topParent = item;
        // Follows parent links to the root, so for a top-level item the flow name is its own name.
        while(topParent.getParent() != null)
        {
            topParent = topParent.getParent();
        }
        String flowName = topParent.getName();
        
        String itemName = item.getName();
        // A null or empty name falls back to the unique ID so the message still identifies the
        // item.
        if (itemName == null || itemName.length() == 0)
        {
            itemName = item.getUniqueID();
        }
        ResourceBundle mResourceBundle = MetaUtilities.getMyResourceBundle(EmailItemStatusAction.class, mLocale);

        // Four templates: start or end, each split by whether the item is a RunningFlow or any
        // other item.
        if (itemStarting)
        {
            if (item instanceof RunningFlow)
            {
                mEmailSubject = mResourceBundle.getString("EmailItemStatusAction.flowStartEmailSubject.txt");
                mEmailBody = mResourceBundle.getString("EmailItemStatusAction.flowStartEmailBody.txt");
            }
            else
            {
                mEmailSubject = mResourceBundle.getString("EmailItemStatusAction.jobStartEmailSubject.txt");
                mEmailBody = mResourceBundle.getString("EmailItemStatusAction.jobStartEmailBody.txt");
            }
        }
        else
        {
            if (item instanceof RunningFlow)
            {
                mEmailSubject = mResourceBundle.getString("EmailItemStatusAction.flowEndEmailSubject.txt");
                mEmailBody = mResourceBundle.getString("EmailItemStatusAction.flowEndEmailBody.txt");
            }
            else
            {
                mEmailSubject = mResourceBundle.getString("EmailItemStatusAction.jobEndEmailSubject.txt");
                mEmailBody = mResourceBundle.getString("EmailItemStatusAction.jobEndEmailBody.txt");
            }
        }

        // The start time is always formatted; the end time stays empty when the item has no finish
        // time yet, as at item start.
        String startTime = format.format(item.getStartTime().getTime());
        String endTime = "";
        if (item.getFinishTime() != null)
        {
            endTime = format.format(item.getFinishTime().getTime());
        }
        // Example: completion code 4 gives "Completed successfully", and a code outside the table
        // gives "Unknown".
        String endStatus = getStatusCodeString(item.getCompletionCode());
        
        // Subject and body get the same substitutions from the same values.
        mEmailSubject = replaceTemplateItems(mEmailSubject, itemName, flowName, startTime, endTime, endStatus, item.getExitCode());
        mEmailBody = replaceTemplateItems(mEmailBody, itemName, flowName, startTime, endTime, endStatus, item.getExitCode());

        try
        {
            Mail mail = new Mail();
            // Each stored string becomes its own MailAddress; an empty list yields an empty array
            // rather than null.
            List<MailAddress> toAddresses = new ArrayList<MailAddress>();
            for (String address : mToAddresses)
            {
                MailAddress iAddress = new MailAddress();
                iAddress.setAddress(address);
                toAddresses.add(iAddress);
            }
            mail.setToAddresses(toAddresses.toArray(new MailAddress[0]));

            List<MailAddress> ccAddresses = new ArrayList<MailAddress>();
            for (String address : mCCAddresses)
            {
                MailAddress iAddress = new MailAddress();
                iAddress.setAddress(address);
                ccAddresses.add(iAddress);
            }
            mail.setCcAddresses(ccAddresses.toArray(new MailAddress[0]));
            mail.setSubject(mEmailSubject);
            mail.setTextMessage(mEmailBody);
            // The HTML version wraps the plain text in <pre> to keep its line breaks
            String htmlMessage = "<html><pre>" + mEmailBody + "</pre></html>";
            mail.setHtmlMessage(htmlMessage);
            
            MailAddress fromAddress = new MailAddress();
            // The sender is set even when mFromAddress is empty.
            fromAddress.setAddress(mFromAddress);
            mail.setFromAddress(fromAddress);
            msi.send(mail);
        }
        catch (Exception e)
        {
            // Any exception while building or sending the mail is logged as a warning and not
            // rethrown.
            item.getFlowManager().getLogger().logMessage(Level.WARNING, e);
        }
    }

    /**
     * Replaces every literal occurrence of each placeholder, with no pattern matching. Example:
     * "Job {ITEMNAME} exited {ITEMEXITCODE}" with name "load" and exit code 3 becomes "Job load
     * exited 3"; tokens in another letter case stay as written.
     */
    private String replaceTemplateItems(String source, String itemName, String flowName, String startTime, String endTime, String endStatus, int exitCode)
    {
        source = source.replace("{ITEMNAME}", itemName);
        source = source.replace("{FLOWNAME}", flowName);
        source = source.replace("{STARTTIME}", startTime);
        source = source.replace("{ENDTIME}", endTime);
        source = source.replace("{ITEMSTATUS}", endStatus);
        source = source.replace("{ITEMEXITCODE}", Integer.toString(exitCode));

        return source;
    }

    /**
     * Fixed English text, not taken from the resource bundle; the codes match those
     * ExecutionCallback reports: 1 killed, 2 exited, 4 done, 128 failed to run.
     */
    private String getStatusCodeString(int statusCode)
    {
        switch(statusCode)
        {
        case 32:
            return "Did not attempt to run";
        case 2:
            return "Completed with error code";
        case 128:
            return "Failed to execute";
        case 1:
            return "Killed";
        case 4:
            return "Completed successfully";
        }

        return "Unknown";
    }

    @Override
    public void injectXML(Document doc, Element tag)
    {
        // Base-class attributes are written first, then this action's own.
        super.injectXML(doc, tag);
        // Every address is followed by a separator, so addresses a and b give "a;b;" and an empty
        // list gives an empty attribute; processAction drops the blank piece after the last
        // separator.
        String recipients = "";
        for (String address : mToAddresses)
        {
            recipients += address;
            recipients = recipients + RecipientSeparator;
        }
        tag.setAttribute(XML_ToEmailRecipients_Tag, recipients);

        recipients = "";
        for (String address : mCCAddresses)
        {
            recipients += address;
            recipients = recipients + RecipientSeparator;
        }
        tag.setAttribute(XML_CCEmailRecipients_Tag, recipients);
        tag.setAttribute(XML_FromEmail_Tag, mFromAddress);
        // Omitted when empty, which getAttribute reads back as an empty string, leaving the
        // default zone in use.
        if (mTimeZoneID != null && mTimeZoneID.length() > 0)
        {
            tag.setAttribute(XML_TimeZone_Tag, mTimeZoneID);
        }
        // Example: Locale.US is written as "en;US;" because its variant is empty.
        if (mLocale != null)
        {
            // The three values for the locale -> Language;Country;Variant
            tag.setAttribute(XML_Locale_Tag, mLocale.getLanguage() + RecipientSeparator + mLocale.getCountry() + RecipientSeparator + mLocale.getVariant());
        }
    }

    @Override
    public void serialize(Document doc, Node parent)
    {
        // The action's own element is attached under parent before its attributes are filled in.
        Element emailTag = doc.createElement(XML_EmailStatus_Tag);
        parent.appendChild(emailTag);

        injectXML(doc, emailTag);
    }
    
    @Override
    public boolean equals(Object obj)
    {
        // Any EmailItemStatusAction or subclass can match; recipient lists are compared first by
        // size, then element by element in order.
        if (!(obj instanceof EmailItemStatusAction))
        {
            return false;
        }
        
        EmailItemStatusAction other = (EmailItemStatusAction) obj;
        
        if (mToAddresses.size() != other.mToAddresses.size())
        {
            return false;
        }
        for (int i = 0; i < mToAddresses.size(); i++)
        {
            String thisEmail = mToAddresses.get(i);
            String otherEmail = other.mToAddresses.get(i);
            if (!thisEmail.equals(otherEmail))
            {
                return false;
            }
        }

        if (mCCAddresses.size() != other.mCCAddresses.size())
        {
            return false;
        }
        for (int i = 0; i < mCCAddresses.size(); i++)
        {
            String thisEmail = mCCAddresses.get(i);
            String otherEmail = other.mCCAddresses.get(i);
            if (!thisEmail.equals(otherEmail))
            {
                return false;
            }
        }
        
        // Sender, time zone ID and locale must match exactly; the subject and body are not
        // compared.
        if (!mFromAddress.equals(other.mFromAddress))
        {
            return false;
        }
        if (!mTimeZoneID.equals(other.mTimeZoneID))
        {
            return false;
        }
        if (!mLocale.equals(other.mLocale))
        {
            return false;
        }

        // Ends with the base-class comparison on the remaining shared state.
        return super.equals(other);
    }
    
    /**
     * Returns null for a node that is not an element. Absent attributes read as empty strings, so
     * missing lists produce no recipients.
     */
    public static AssociatedAction processAction(org.w3c.dom.Node node)
    {
        if (node instanceof Element)
        {
            Element e = (Element)node;
            List<String> toRecipients = new ArrayList<String>();
            String targets = e.getAttribute(XML_ToEmailRecipients_Tag);
            // Pieces are trimmed and blanks dropped, so " a ; ;b;" yields the two addresses a and
            // b.
            String targetStrings[] = targets.split(RecipientSeparator);
            for (String target : targetStrings)
            {
                if (target.trim().length() > 0)
                {
                    toRecipients.add(target.trim());
                }
            }

            List<String> ccRecipients = new ArrayList<String>();
            targets = e.getAttribute(XML_CCEmailRecipients_Tag);
            targetStrings = targets.split(RecipientSeparator);
            for (String target : targetStrings)
            {
                if (target.trim().length() > 0)
                {
                    ccRecipients.add(target.trim());
                }
            }
            
            // Always built as an end action with no dependency; the base-class reader then
            // processes the same element.
            EmailItemStatusAction action = new EmailItemStatusAction(false);
            action.addToAddresses(toRecipients);
            action.addCCAddresses(ccRecipients);
            action.setFromAddress(e.getAttribute(XML_FromEmail_Tag));
            action.setTimeZoneID(e.getAttribute(XML_TimeZone_Tag));
            
            String localeInfo = e.getAttribute(XML_Locale_Tag);
            // Limit -1 keeps trailing empty parts, so "en;US;" gives three parts with an empty
            // variant; a missing or shorter attribute leaves the locale unchanged.
            String localeParts[] = localeInfo.split(RecipientSeparator, -1);
            if (localeParts.length >=3)
            {
                Locale newLocale = new Locale(localeParts[0], localeParts[1], localeParts[2]);
                action.setLocale(newLocale);
            }
            
            AssociatedAction.processAction(action, e);
            return action;
        }
        return null;
    }
}
