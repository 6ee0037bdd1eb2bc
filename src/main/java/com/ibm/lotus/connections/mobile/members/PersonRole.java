/*
 * Mutable pairing of a type-ahead person with an integer role. Both fields are package-visible and
 * have setters.
 */
package com.ibm.lotus.connections.mobile.members;

/**
 * Role assignment for a person
 */
public class PersonRole {

    TypeAheadPerson person;

    int role;

    public PersonRole(final int role, final TypeAheadPerson p) {
        this.role = role;
        this.person = p;
    }

    public int getRole() {
        return role;
    }

    public TypeAheadPerson getPerson() {
        return person;
    }

    public void setPerson(TypeAheadPerson p) {
        this.person = p;
    }

    public void setRole(int role) {
        this.role = role;
    }

}
