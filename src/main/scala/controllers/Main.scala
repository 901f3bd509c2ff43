package controllers

import com.google.inject.Guice

/**
  * Starts the service: the injector builds Module's eager singletons, whose RPC consumer keeps
  * serving until the process is stopped.
  */
object Main {

  def main(args: Array[String]): Unit = Guice.createInjector(new Module)

}
