/*
 * Registers the bound classes of this package with JAXB. The no-argument create methods each
 * return a fresh instance of one class. The annotated methods wrap a value in a JAXBElement that
 * carries a fixed qualified name. A JAXBContext built from this package reads the @XmlElementDecl
 * methods to learn which root elements exist and which class each maps to, so a marshaller can
 * write a WORKFLOWAPP or COORDINATORAPP as a named top-level element. Each QName constant must
 * match the namespace and local name in its method's annotation.
 */
package com.ralnoro.scheduler.api.servers.oozie.generation;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * The coordinator root uses its own namespace, separate from the workflow namespaces below.
     */
    private final static QName _CoordinatorApp_QNAME = new QName( "uri:oozie:coordinator:0.1", "coordinator-app" );

    /**
     * This name sits in a different workflow namespace from the 0.5 elements that follow, so a
     * WORKFLOW wrapped by createWORKFLOW(WORKFLOW) is written under uri:oozie:workflow:0.1.
     */
    private final static QName _Workflow_QNAME = new QName( "uri:oozie:workflow:0.1", "workflow" );
    private final static QName _WorkflowApp_QNAME = new QName( "uri:oozie:workflow:0.5", "workflow-app" );
    private final static QName _SubWorkflow_QNAME = new QName( "uri:oozie:workflow:0.5", "sub-workflow" );
    private final static QName _Fs_QNAME = new QName( "uri:oozie:workflow:0.5", "fs" );
    private final static QName _Kill_QNAME = new QName( "uri:oozie:workflow:0.5", "kill" );
    private final static QName _Switch_QNAME = new QName( "uri:oozie:workflow:0.5", "switch" );
    private final static QName _Java_QNAME = new QName( "uri:oozie:workflow:0.5", "java" );
    private final static QName _MapReduce_QNAME = new QName( "uri:oozie:workflow:0.5", "map-reduce" );
    private final static QName _Pig_QNAME = new QName( "uri:oozie:workflow:0.5", "pig" );

    /**
     * The shell element is declared in its own shell-action namespace, not the workflow one.
     */
    private final static QName _Shell_QNAME = new QName( "uri:oozie:shell-action:0.2", "shell" );


    /**
     * Each plain factory method returns a new, empty instance; fields start null, and list getters
     * create their lists on first use.
     */
    public TOUCHZ createTOUCHZ() {
        return new TOUCHZ();
    }


    public START createSTART() {
        return new START();
    }


    public STREAMING createSTREAMING() {
        return new STREAMING();
    }


    public MAPREDUCE createMAPREDUCE() {
        return new MAPREDUCE();
    }


    public JOIN createJOIN() {
        return new JOIN();
    }


    public SWITCH createSWITCH() {
        return new SWITCH();
    }


    public JAVA createJAVA() {
        return new JAVA();
    }


    public CASE createCASE() {
        return new CASE();
    }


    public FS createFS() {
        return new FS();
    }


    public SHELL createSHELL() {
        return new SHELL();
    }


    public ACTIONTRANSITION createACTIONTRANSITION() {
        return new ACTIONTRANSITION();
    }


    public PREPARE createPREPARE() {
        return new PREPARE();
    }


    public CREDENTIAL createCREDENTIAL() {
        return new CREDENTIAL();
    }


    public CREDENTIALS createCREDENTIALS() {
        return new CREDENTIALS();
    }


    public GLOBAL createGLOBAL() {
        return new GLOBAL();
    }


    public DEFAULT createDEFAULT() {
        return new DEFAULT();
    }


    public FORKTRANSITION createFORKTRANSITION() {
        return new FORKTRANSITION();
    }


    public PIG createPIG() {
        return new PIG();
    }


    public MOVE createMOVE() {
        return new MOVE();
    }


    public KILL createKILL() {
        return new KILL();
    }


    public DECISION createDECISION() {
        return new DECISION();
    }


    public CHGRP createCHGRP() {
        return new CHGRP();
    }


    public CONFIGURATION createCONFIGURATION() {
        return new CONFIGURATION();
    }


    public DELETE createDELETE() {
        return new DELETE();
    }


    public END createEND() {
        return new END();
    }


    public SUBWORKFLOW createSUBWORKFLOW() {
        return new SUBWORKFLOW();
    }


    public ACTION createACTION() {
        return new ACTION();
    }


    public PIPES createPIPES() {
        return new PIPES();
    }


    public FORK createFORK() {
        return new FORK();
    }


    public PARAMETERS createPARAMETERS() {
        return new PARAMETERS();
    }


    public MKDIR createMKDIR() {
        return new MKDIR();
    }


    public FLAG createFLAG() {
        return new FLAG();
    }


    public CHMOD createCHMOD() {
        return new CHMOD();
    }


    /**
     * The three nested Property classes share a simple name, so each factory method is qualified
     * by its enclosing type.
     */
    public CREDENTIAL.Property createCREDENTIALProperty() {
        return new CREDENTIAL.Property();
    }


    public CONFIGURATION.Property createCONFIGURATIONProperty() {
        return new CONFIGURATION.Property();
    }


    public PARAMETERS.Property createPARAMETERSProperty() {
        return new PARAMETERS.Property();
    }


    public COORDINATORAPP createCOORDINATORAPP() {
        return new COORDINATORAPP();
    }

    /**
     * Wraps a coordinator in a JAXBElement named coordinator-app so it can be marshalled as a
     * document root; a null scope makes JAXBElement use its global scope.
     */
    @XmlElementDecl(namespace = "uri:oozie:coordinator:0.1", name = "coordinator-app")
    public JAXBElement<COORDINATORAPP> createCoordinatorApp( COORDINATORAPP value ) {
        return new JAXBElement<>( _CoordinatorApp_QNAME, COORDINATORAPP.class, null, value );
    }


    /**
     * Overloaded: the no-argument form returns a bare WORKFLOW, while the one-argument form wraps
     * a given one for marshalling as the workflow root element.
     */
    public WORKFLOW createWORKFLOW() {
        return new WORKFLOW();
    }

    @XmlElementDecl(namespace = "uri:oozie:workflow:0.1", name = "workflow")
    public JAXBElement<WORKFLOW> createWORKFLOW( WORKFLOW value ) {
        return new JAXBElement<>( _Workflow_QNAME, WORKFLOW.class, null, value );
    }


    public WORKFLOWAPP createWORKFLOWAPP() {
        return new WORKFLOWAPP();
    }


    /**
     * Marshalling this wrapper writes a workflow-app element in the uri:oozie:workflow:0.5
     * namespace around the given WORKFLOWAPP.
     */
    @XmlElementDecl(namespace = "uri:oozie:workflow:0.5", name = "workflow-app")
    public JAXBElement<WORKFLOWAPP> createWorkflowApp( WORKFLOWAPP value ) {
        return new JAXBElement<>( _WorkflowApp_QNAME, WORKFLOWAPP.class, null, value );
    }

    /**
     * The element wrappers from here on let an action body be marshalled on its own under its
     * declared name. The wrapper holds the given object itself, so later changes to it appear in
     * the output.
     */
    @XmlElementDecl(namespace = "uri:oozie:workflow:0.5", name = "sub-workflow")
    public JAXBElement<SUBWORKFLOW> createSubWorkflow( SUBWORKFLOW value ) {
        return new JAXBElement<>( _SubWorkflow_QNAME, SUBWORKFLOW.class, null, value );
    }

    @XmlElementDecl(namespace = "uri:oozie:workflow:0.5", name = "fs")
    public JAXBElement<FS> createFs( FS value ) {
        return new JAXBElement<>( _Fs_QNAME, FS.class, null, value );
    }

    @XmlElementDecl(namespace = "uri:oozie:workflow:0.5", name = "kill")
    public JAXBElement<KILL> createKill( KILL value ) {
        return new JAXBElement<>( _Kill_QNAME, KILL.class, null, value );
    }

    @XmlElementDecl(namespace = "uri:oozie:workflow:0.5", name = "switch")
    public JAXBElement<SWITCH> createSwitch( SWITCH value ) {
        return new JAXBElement<>( _Switch_QNAME, SWITCH.class, null, value );
    }

    @XmlElementDecl(namespace = "uri:oozie:workflow:0.5", name = "java")
    public JAXBElement<JAVA> createJava( JAVA value ) {
        return new JAXBElement<>( _Java_QNAME, JAVA.class, null, value );
    }

    @XmlElementDecl(namespace = "uri:oozie:workflow:0.5", name = "map-reduce")
    public JAXBElement<MAPREDUCE> createMapReduce( MAPREDUCE value ) {
        return new JAXBElement<>( _MapReduce_QNAME, MAPREDUCE.class, null, value );
    }

    @XmlElementDecl(namespace = "uri:oozie:workflow:0.5", name = "pig")
    public JAXBElement<PIG> createPig( PIG value ) {
        return new JAXBElement<>( _Pig_QNAME, PIG.class, null, value );
    }

    /**
     * Unlike the workflow element wrappers, this one qualifies shell with the shell-action
     * namespace.
     */
    @XmlElementDecl(namespace = "uri:oozie:shell-action:0.2", name = "shell")
    public JAXBElement<SHELL> createShell( SHELL value ) {
        return new JAXBElement<>( _Shell_QNAME, SHELL.class, null, value );
    }

}
