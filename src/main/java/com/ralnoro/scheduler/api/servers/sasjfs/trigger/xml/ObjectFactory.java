/*
 * Registers the bindable types of this package with JAXB, with one no-argument factory method per
 * complex type and one method that wraps a TaskType in the root Task element. JAXB finds the class
 * through its registry annotation when a context is built for the package or for this class, and
 * it may call these methods while unmarshalling. Every factory method builds a new object on each
 * call, and callers must fill in its fields themselves. The only shared state is the constant
 * qualified name of Task.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * Qualified name of the root Task element. It must stay identical to the namespace and name in
     * the declaration on createTask, since both describe the same element.
     */
    private final static QName _Task_QNAME = new QName("http://schemas.microsoft.com/windows/2004/02/mit/task", "Task");

    /**
     * JAXB instantiates the registry reflectively, which needs this public no-argument
     * constructor.
     */
    public ObjectFactory() {
    }

    
    /**
     * The constructors run as usual here, so a PrincipalsType returned by this factory, for
     * example, already holds a new PrincipalType.
     */
    public PrincipalsType createPrincipalsType() {
        return new PrincipalsType();
    }

    
    public EventTriggerType createEventTriggerType() {
        return new EventTriggerType();
    }

    
    public RegistrationTriggerType createRegistrationTriggerType() {
        return new RegistrationTriggerType();
    }

    
    public ShowMessageType createShowMessageType() {
        return new ShowMessageType();
    }

    
    public DataType createDataType() {
        return new DataType();
    }

    
    public SendEmailType createSendEmailType() {
        return new SendEmailType();
    }

    
    public RepetitionType createRepetitionType() {
        return new RepetitionType();
    }

    
    public SettingsType createSettingsType() {
        return new SettingsType();
    }

    
    public TriggersType createTriggersType() {
        return new TriggersType();
    }

    
    public PrincipalType createPrincipalType() {
        return new PrincipalType();
    }

    
    public IdleSettingsType createIdleSettingsType() {
        return new IdleSettingsType();
    }

    
    public ComHandlerType createComHandlerType() {
        return new ComHandlerType();
    }

    
    public MonthsType createMonthsType() {
        return new MonthsType();
    }

    
    public RegistrationInfoType createRegistrationInfoType() {
        return new RegistrationInfoType();
    }

    
    public TaskType createTaskType() {
        return new TaskType();
    }

    
    /**
     * A NamedValues returned here keeps a null list until its getValue is first called.
     */
    public NamedValues createNamedValues() {
        return new NamedValues();
    }

    
    public ActionsType createActionsType() {
        return new ActionsType();
    }

    
    public NetworkSettingsType createNetworkSettingsType() {
        return new NetworkSettingsType();
    }

    
    public DaysOfMonthType createDaysOfMonthType() {
        return new DaysOfMonthType();
    }

    
    public ExecType createExecType() {
        return new ExecType();
    }

    
    public SessionStateChangeTriggerType createSessionStateChangeTriggerType() {
        return new SessionStateChangeTriggerType();
    }

    
    public LogonTriggerType createLogonTriggerType() {
        return new LogonTriggerType();
    }

    
    public IdleTriggerType createIdleTriggerType() {
        return new IdleTriggerType();
    }

    
    public HeaderFieldType createHeaderFieldType() {
        return new HeaderFieldType();
    }

    
    public WeeksType createWeeksType() {
        return new WeeksType();
    }

    
    public WeeklyScheduleType createWeeklyScheduleType() {
        return new WeeklyScheduleType();
    }

    
    public HeaderFieldsType createHeaderFieldsType() {
        return new HeaderFieldsType();
    }

    
    public MonthlyDayOfWeekScheduleType createMonthlyDayOfWeekScheduleType() {
        return new MonthlyDayOfWeekScheduleType();
    }

    
    public RequiredPrivilegesType createRequiredPrivilegesType() {
        return new RequiredPrivilegesType();
    }

    
    public MonthlyScheduleType createMonthlyScheduleType() {
        return new MonthlyScheduleType();
    }

    
    public TimeTriggerType createTimeTriggerType() {
        return new TimeTriggerType();
    }

    
    public BootTriggerType createBootTriggerType() {
        return new BootTriggerType();
    }

    
    public NamedValue createNamedValue() {
        return new NamedValue();
    }

    
    public RestartType createRestartType() {
        return new RestartType();
    }

    
    public DaysOfWeekType createDaysOfWeekType() {
        return new DaysOfWeekType();
    }

    
    public DailyScheduleType createDailyScheduleType() {
        return new DailyScheduleType();
    }

    
    public CalendarTriggerType createCalendarTriggerType() {
        return new CalendarTriggerType();
    }

    
    public AttachmentsType createAttachmentsType() {
        return new AttachmentsType();
    }

    
    /**
     * Declares Task as a global element of type TaskType; the null scope marks it as global rather
     * than local to another type. Marshal the returned JAXBElement to write a Task root element.
     */
    @XmlElementDecl(namespace = "http://schemas.microsoft.com/windows/2004/02/mit/task", name = "Task")
    public JAXBElement<TaskType> createTask(TaskType value) {
        return new JAXBElement<TaskType>(_Task_QNAME, TaskType.class, null, value);
    }

}
