package z9.db

import org.hibernate.Session
import org.hibernate.SessionFactory
import org.hibernate.cfg.Configuration
import z9.om.Account
import z9.om.Node
import z9.om.cred.encryptionkeys.EncryptionKey
import z9.om.dev.Dev
import z9.om.dev.types.VMS

/** Hibernate sessions on an H2 database in memory, for the tests and the example. */
object HibernateTestHelper {
    /**
     * Built on the first openSession and shared by every session in the JVM.
     */
    private val sessionFactory: SessionFactory by lazy {
        Configuration()
            .setProperty("hibernate.connection.url", "jdbc:h2:mem:z9;DB_CLOSE_DELAY=-1")
            .setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect")
            .setProperty("hibernate.hbm2ddl.auto", "create-drop")
            .addAnnotatedClass(Dev::class.java)
            .addAnnotatedClass(VMS::class.java)
            .addAnnotatedClass(Node::class.java)
            .addAnnotatedClass(Account::class.java)
            .addAnnotatedClass(EncryptionKey::class.java)
            .buildSessionFactory()
    }

    /** Opens a session with a transaction begun. */
    fun openSession(): Session = sessionFactory.openSession().apply { beginTransaction() }
}
