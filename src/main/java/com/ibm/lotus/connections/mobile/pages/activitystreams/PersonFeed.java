/*
 * Maps an Atom feed's entry contributors to Person objects. createPerson supplies a new Person,
 * addPerson appends each bound contributor, and the list is allocated on first use.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams;

import com.ibm.lotus.connections.mobile.model.Person;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.ArrayList;
import java.util.List;

@XmlNamespaces (namespaces = {
    @XmlNamespace (uri =  "http://www.w3.org/2005/Atom")
})
public class PersonFeed extends ModelObject {
    public List<Person> people;

    @XmlBind (paths = "entry/contributor")
    public void addPerson(Person person) {
        if (people == null) {
            people = new ArrayList<Person>();
        }
        people.add(person);
    }

    // Returns null, not an empty list, when no contributor was bound.
    public List<Person> getPerson (){
        return people;
    }

    public Person createPerson() {
        return new Person();
    }
    
}
