package controllers

import com.google.inject.AbstractModule

/**
  * Module which initiates the application. It initiate the Rpc Client.
  */
class Module extends AbstractModule {

  override def configure(): Unit = {
    bind(classOf[StatisticsModuleController]).asEagerSingleton()
  }

}
